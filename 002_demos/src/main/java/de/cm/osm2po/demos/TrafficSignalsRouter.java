package de.cm.osm2po.demos;

import de.cm.osm2po.logging.Log;
import de.cm.osm2po.routing.Graph;
import de.cm.osm2po.routing.RouterConstraints;
import de.cm.osm2po.routing.RouterParameters;
import de.cm.osm2po.routing.VertexRouter;

/**
 * This is a {@link VertexRouter} which adds an extra cost
 * for every vertex marked as a traffic signal.
 */
public class TrafficSignalsRouter extends VertexRouter {

	public TrafficSignalsRouter(Graph graph, Log log) {
		super(graph, log);
	}

	/**
	 * Traverses the graph without searching for the shortest path.
	 */
	@Override
	public boolean traverse(int sid, RouterConstraints stopCriteria,
			RouterParameters params) {
		// This overwrites the caller's params object, so the flag stays false after the call
		// returns, whatever the caller set.
		params.setFindShortestPath(false);
		return super.traverse(sid, stopCriteria, params);
	}	
	
	/**
	 * Compute vertex costs:
	 * Vertices of class 1 (traffic signals) get an additional
	 * cost of 1/60 on top of the base vertex cost.
	 */
	@Override
	protected double calcVertexCost(int vid) {		
		double cost = super.calcVertexCost(vid);
		final int clazz = graph.getVertexClazzes()[vid];
		if (1 == clazz) {
			// Adds about 0.0167, so a base cost of 0.5 becomes about 0.5167; other classes keep
			// the base cost.
			cost += 1d/60d;
		}
		return cost;
	}

}
