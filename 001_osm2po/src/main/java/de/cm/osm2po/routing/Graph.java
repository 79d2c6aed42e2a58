package de.cm.osm2po.routing;

import de.cm.osm2po.converter.parser.QuickNet;
import de.cm.osm2po.converter.parser.QuickNet.QuickNode;
import de.cm.osm2po.converter.parser.QuickNet.QuickWay;

import java.util.ArrayList;
import java.util.List;

/**
 * The routable graph of a renumbered {@link QuickNet}: vertex ids are node ids, edges join the
 * consecutive nodes of highways in both directions, costs are hours at 50 km/h.
 */
public class Graph {

	static final class Edge {

		final int target;
		final double cost;

		Edge(int target, double cost) {
			this.target = target;
			this.cost = cost;
		}
	}

	private final int[] vertexClazzes;
	private final List<List<Edge>> edges = new ArrayList<>();

	public Graph(QuickNet net) {
		this.vertexClazzes = new int[net.nodes().size() + 1];
		for (int vid = 0; vid < this.vertexClazzes.length; vid++) {
			this.edges.add(new ArrayList<>());
		}
		for (QuickNode node : net.nodes()) {
			for (int x : node.tags) {
				if ("highway=traffic_signals".equals(net.getTag(x))) {
					this.vertexClazzes[(int) node.getId()] = 1;
				}
			}
		}
		for (QuickWay way : net.ways()) {
			boolean highway = false;
			for (int x : way.tags) {
				highway |= net.getTag(x).startsWith("highway=");
			}
			for (int i = 1; highway && i < way.ndRefs.length; i++) {
				QuickNode a = net.node(way.ndRefs[i - 1]);
				QuickNode b = net.node(way.ndRefs[i]);
				double cost = km(a, b) / 50d;
				this.edges.get((int) a.getId()).add(new Edge((int) b.getId(), cost));
				this.edges.get((int) b.getId()).add(new Edge((int) a.getId(), cost));
			}
		}
	}

	/**
	 * @return Vertex classes by vertex id: 1 for traffic signals, else 0.
	 */
	public int[] getVertexClazzes() {
		return this.vertexClazzes;
	}

	List<Edge> getEdges(int vid) {
		return this.edges.get(vid);
	}

	// great-circle distance (haversine)
	private static double km(QuickNode a, QuickNode b) {
		double dLat = Math.toRadians(b.lat - a.lat);
		double dLon = Math.toRadians(b.lon - a.lon);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}
}
