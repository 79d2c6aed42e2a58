/*
 * Holds one routing flag, true by default: stop a traversal once its target vertex is settled.
 */
package de.cm.osm2po.routing;

public class RouterParameters {

	private boolean findShortestPath = true;

	public boolean isFindShortestPath() {
		return this.findShortestPath;
	}

	public void setFindShortestPath(boolean findShortestPath) {
		this.findShortestPath = findShortestPath;
	}
}
