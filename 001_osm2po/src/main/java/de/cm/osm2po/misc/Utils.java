package de.cm.osm2po.misc;

public final class Utils {

	private static final String[] XML_ENTITIES = {"&amp;", "&lt;", "&gt;", "&quot;", "&apos;"};

	private Utils() {
	}

	/**
	 * Escapes a string for an XML attribute; characters outside ASCII become character references,
	 * so the text stays right in any charset.
	 */
	public static String stringToXmlUTF8(String s) {
		StringBuilder sb = new StringBuilder();
		s.codePoints().forEach(c -> {
			int entity = "&<>\"'".indexOf(c);
			if (entity >= 0) {
				sb.append(XML_ENTITIES[entity]);
			} else if (c > 127) {
				sb.append("&#").append(c).append(';');
			} else {
				sb.append((char) c);
			}
		});
		return sb.toString();
	}
}
