package de.cm.osm2po.model;

import java.util.ArrayList;

/**
 * A reusable list of coordinates, e.g. the vertices of a line.
 */
public class LatLons extends ArrayList<LatLon> {

	public void append(double lat, double lon) {
		add(new LatLon(lat, lon));
	}
}
