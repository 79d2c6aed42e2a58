/*
 * An immutable latitude/longitude pair, in degrees.
 */
package de.cm.osm2po.model;

public class LatLon {

	public final double lat;
	public final double lon;

	public LatLon(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}
}
