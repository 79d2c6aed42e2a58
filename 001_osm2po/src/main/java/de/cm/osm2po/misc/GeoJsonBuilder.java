/*
 * Builds a GeoJSON FeatureCollection as text. addLine and addPoint serialise the geometry at once
 * into a Feature kept by the collection, with appends properties to that Feature, and flush joins
 * all features into one string. Coordinates are written longitude first, as GeoJSON requires.
 */
package de.cm.osm2po.misc;

import de.cm.osm2po.model.LatLon;
import de.cm.osm2po.model.LatLons;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;

/**
 * Builds GeoJSON text. Geometries and properties are written at the call, so callers may reuse
 * the objects they pass in.
 */
public class GeoJsonBuilder {

	public FeatureCollection featureCollection() {
		return new FeatureCollection();
	}

	public static class FeatureCollection {

		private final List<Feature> features = new ArrayList<>();

		public Feature addLine(LatLons latLons) {
			// An empty LatLons gives the coordinates [].
			StringJoiner coordinates = new StringJoiner(",", "[", "]");
			for (LatLon latLon : latLons) {
				coordinates.add(toCoordinates(latLon));
			}
			return add("LineString", coordinates.toString());
		}

		public Feature addPoint(LatLon latLon) {
			return add("Point", toCoordinates(latLon));
		}

		private Feature add(String type, String coordinates) {
			Feature feature = new Feature("{\"type\":\"" + type + "\",\"coordinates\":" + coordinates + "}");
			this.features.add(feature);
			return feature;
		}

		public String flush() {
			// flush does not clear the features, so calling it again returns the same features
			// plus any added since.
			StringJoiner json = new StringJoiner(",", "{\"type\":\"FeatureCollection\",\"features\":[", "]}");
			for (Feature feature : this.features) {
				json.add("{\"type\":\"Feature\",\"geometry\":" + feature.geometry + ",\"properties\":" + feature.properties + "}");
			}
			return json.toString();
		}
	}

	public static class Feature {

		private final String geometry;
		/**
		 * Each with call serialises its value at once, so later changes to a passed object do not
		 * show in the output.
		 */
		private final StringJoiner properties = new StringJoiner(",", "{", "}");

		private Feature(String geometry) {
			this.geometry = geometry;
		}

		public Feature with(String key, Object value) {
			this.properties.add(toJson(key) + ":" + toJson(value));
			return this;
		}
	}

	private static String toCoordinates(LatLon latLon) {
		return "[" + latLon.lon + "," + latLon.lat + "]";
	}

	/**
	 * Numbers and null are written bare, and a long[] as Arrays.toString gives it, e.g. [1, 2, 3].
	 * Properties become a nested object with every key and value run through toJson again.
	 * Anything else becomes a quoted string of its toString.
	 */
	private static String toJson(Object value) {
		if (null == value || value instanceof Number) {
			return String.valueOf(value);
		}
		if (value instanceof long[]) {
			return Arrays.toString((long[]) value);
		}
		if (value instanceof Properties) {
			StringJoiner object = new StringJoiner(",", "{", "}");
			for (Map.Entry<Object, Object> entry : ((Properties) value).entrySet()) {
				object.add(toJson(entry.getKey()) + ":" + toJson(entry.getValue()));
			}
			return object.toString();
		}
		StringBuilder sb = new StringBuilder("\"");
		for (char c : value.toString().toCharArray()) {
			if ('"' == c || '\\' == c) {
				sb.append('\\').append(c);
			} else if (c < ' ') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}
}
