package de.cm.osm2po.routing;

import de.cm.osm2po.logging.Log;

import java.util.Arrays;
import java.util.PriorityQueue;

/**
 * A Dijkstra search over a {@link Graph}; entering a vertex costs its edge plus
 * {@link #calcVertexCost(int)}.
 */
public class VertexRouter {

	protected final Graph graph;
	protected final Log log;
	private double[] costs = new double[0];

	public VertexRouter(Graph graph, Log log) {
		this.graph = graph;
		this.log = log;
	}

	/**
	 * @return Whether the target vertex of stopCriteria was reached.
	 */
	public boolean traverse(int sid, RouterConstraints stopCriteria, RouterParameters params) {
		this.costs = new double[this.graph.getVertexClazzes().length];
		Arrays.fill(this.costs, Double.POSITIVE_INFINITY);
		// entries are {cost, vertex id}; a vertex is settled when first polled
		PriorityQueue<double[]> queue = new PriorityQueue<>((a, b) -> Double.compare(a[0], b[0]));
		queue.add(new double[] {0, sid});
		while (!queue.isEmpty()) {
			double[] entry = queue.poll();
			int vid = (int) entry[1];
			if (!Double.isInfinite(this.costs[vid])) {
				continue;
			}
			this.costs[vid] = entry[0];
			if (params.isFindShortestPath() && vid == stopCriteria.getTargetId()) {
				break;
			}
			for (Graph.Edge edge : this.graph.getEdges(vid)) {
				if (Double.isInfinite(this.costs[edge.target])) {
					queue.add(new double[] {entry[0] + edge.cost + calcVertexCost(edge.target), edge.target});
				}
			}
		}
		return !Double.isInfinite(getCost(stopCriteria.getTargetId()));
	}

	/**
	 * @return The cost of a vertex settled by the last traverse, infinite if unreached.
	 */
	public double getCost(int vid) {
		return this.costs[vid];
	}

	protected double calcVertexCost(int vid) {
		return 0;
	}
}
