/*
 * Callback contract for a streaming OSM reader: element starts, their tags, refs and members,
 * element ends, and a close*Processing call as each of the node, way and relation sections ends,
 * all between open and close.
 */
package de.cm.osm2po.converter.parser;

import de.cm.osm2po.Config;

/**
 * Receives the elements of an OSM file from a parser, between open() and close().
 */
public interface OsmParserHandler {

	void open(Config config);

	void close();

	void onNode(long id, double lat, double lon);

	void onNodeObj(String k, Object obj);

	void onNodeTag(String k, String v);

	void onNodeAction(String val);

	void onNodeComplete();

	void closeNodeProcessing();

	void onWay(long id);

	void onWayObj(String k, Object obj);

	void onWayTag(String k, String v);

	void onWayNdRef(long id);

	void onWayComplete();

	void closeWayProcessing();

	void onRelation(long id);

	void onRelationTag(String k, String v);

	void onRelationMember(String type, long ref, String role);

	void onRelationComplete();

	void closeRelationProcessing();
}
