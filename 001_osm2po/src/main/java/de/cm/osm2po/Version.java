/*
 * Holds fixed build metadata (name, version, licence and creation stamp) as constants set once in
 * a static block and read through static getters; the private constructor prevents instances.
 */
package de.cm.osm2po;

public class Version {

	private static final String NAME;
	private static final String VERSION;
	private static final String LICENCE;
	private static final String CREATED;

	static {
		NAME = "osm2po-core";
		VERSION = "5.5.3";
		LICENCE = "free";
		CREATED = "202112051226";
	}

	private Version() {
	}
	
	public static String getVersion() {
		return VERSION;
	}

	public static String getName() {
		return NAME;
	}
	
	public static String getLicence() {
		return LICENCE;
	}

	public static String getCreated() {
		return CREATED;
	}
}
