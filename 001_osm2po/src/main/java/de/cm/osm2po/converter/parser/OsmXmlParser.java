/*
 * Streams an OSM XML file with StAX and turns element starts and ends into handler callbacks. The
 * last node, way or relation started decides which handler method receives a tag. The phase field
 * makes each close*Processing call happen once and in order (nodes, then ways, then relations).
 * They fire before the first way, before the first relation, or at the end of the file, even when
 * a section is absent.
 */
package de.cm.osm2po.converter.parser;

import de.cm.osm2po.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Reads an OSM XML file and drives an {@link OsmParserHandler} through it.
 */
public class OsmXmlParser {

	private OsmParserHandler handler;
	// 0 nodes, 1 ways, 2 relations, 3 done
	private int phase;

	public void parse(File osmFile, OsmParserHandler handler, Config config) throws IOException, XMLStreamException {
		try (InputStream in = new FileInputStream(osmFile)) {
			XMLStreamReader xml = XMLInputFactory.newInstance().createXMLStreamReader(in);
			this.handler = handler;
			this.phase = 0;
			handler.open(config);
			String element = null;
			while (xml.hasNext()) {
				int event = xml.next();
				if (XMLStreamConstants.START_ELEMENT == event) {
					switch (xml.getLocalName()) {
					case "node":
						element = "node";
						// A missing or non-numeric id, lat or lon attribute throws here and ends
						// the parse.
						handler.onNode(id(xml, "id"), Double.parseDouble(xml.getAttributeValue(null, "lat")),
								Double.parseDouble(xml.getAttributeValue(null, "lon")));
						if (null != xml.getAttributeValue(null, "action")) {
							handler.onNodeAction(xml.getAttributeValue(null, "action"));
						}
						break;
					case "way":
						element = "way";
						// For a file with only nodes and relations, both closeNodeProcessing and
						// closeWayProcessing run here when the first relation starts.
						closeProcessing(1);
						handler.onWay(id(xml, "id"));
						break;
					case "relation":
						element = "relation";
						closeProcessing(2);
						handler.onRelation(id(xml, "id"));
						break;
					case "nd":
						handler.onWayNdRef(id(xml, "ref"));
						break;
					case "member":
						handler.onRelationMember(xml.getAttributeValue(null, "type"), id(xml, "ref"),
								xml.getAttributeValue(null, "role"));
						break;
					case "tag":
						String k = xml.getAttributeValue(null, "k");
						String v = xml.getAttributeValue(null, "v");
						// Tags before any node, way or relation are dropped. element is only
						// replaced by the next start, never cleared at an end tag.
						if ("node".equals(element)) {
							handler.onNodeTag(k, v);
						} else if ("way".equals(element)) {
							handler.onWayTag(k, v);
						} else if ("relation".equals(element)) {
							handler.onRelationTag(k, v);
						}
						break;
					}
				} else if (XMLStreamConstants.END_ELEMENT == event) {
					switch (xml.getLocalName()) {
					case "node":
						handler.onNodeComplete();
						break;
					case "way":
						handler.onWayComplete();
						break;
					case "relation":
						handler.onRelationComplete();
						break;
					}
				}
			}
			// Closes whatever sections are still open; a file with only nodes gets all three close
			// calls here.
			closeProcessing(3);
			handler.close();
		}
	}

	private static long id(XMLStreamReader xml, String attribute) {
		return Long.parseLong(xml.getAttributeValue(null, attribute));
	}

	/**
	 * Closes each part of the file that lies before the given phase, once.
	 */
	private void closeProcessing(int nextPhase) {
		// Advances phase one step per call made, so repeated calls with the same or a lower phase
		// do nothing.
		for (; this.phase < nextPhase; this.phase++) {
			if (0 == this.phase) {
				this.handler.closeNodeProcessing();
			} else if (1 == this.phase) {
				this.handler.closeWayProcessing();
			} else {
				this.handler.closeRelationProcessing();
			}
		}
	}
}
