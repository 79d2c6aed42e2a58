package de.cm.osm2po;

public class Version {

	private static final String __name__;
	private static final String __version__;
	private static final String __licence__;
	private static final String __created__;

	static {
		__name__ = "osm2po-core";
		__version__ = "5.5.3";
		__licence__ = "free";
		__created__ = "202112051226";
	}

	/**
	 * Never instantiated; the values are fixed in the static block and read only through the
	 * static getters.
	 */
	private Version() {
	}
	
	public static String getVersion() {
		return __version__;
	}

	public static String getName() {
		return __name__;
	}
	
	public static String getLicence() {
		return __licence__;
	}

	public static String getCreated() {
		return __created__;
	}
}
