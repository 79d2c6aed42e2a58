/*
 * Routes over sample.osm twice, once with VertexRouter and once with TrafficSignalsRouter, both
 * from vertex 1 to vertex 3. Passing the signal vertex must add one minute, 1/60 of an hour, to
 * the cost of vertex 3. The plain router must stop at its target, while the signals router keeps
 * traversing past it.
 */
package de.cm.osm2po.demos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.cm.osm2po.Config;
import de.cm.osm2po.converter.parser.OsmXmlParser;
import de.cm.osm2po.converter.parser.QuickNet;
import de.cm.osm2po.routing.Graph;
import de.cm.osm2po.routing.RouterConstraints;
import de.cm.osm2po.routing.RouterParameters;
import de.cm.osm2po.routing.VertexRouter;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrafficSignalsRouterTest {

	@Test
	void signalCostsAMinuteAndTraversalGoesOnPastTheTarget(@TempDir Path dir) throws Exception {
		Config config = new Config();
		config.setProperty("workDir", dir.toString());
		QuickNet net = new QuickNet();
		// sample.osm: highway 1-2-3-4 with signal 2; the fence 4-1 is no edge
		new OsmXmlParser().parse(new File("../sample.osm"), net, config);
		Graph graph = new Graph(net);

		VertexRouter plain = new VertexRouter(graph, config.getLog());
		assertTrue(plain.traverse(1, new RouterConstraints(3), new RouterParameters()));
		VertexRouter signals = new TrafficSignalsRouter(graph, config.getLog());
		assertTrue(signals.traverse(1, new RouterConstraints(3), new RouterParameters()));

		// Costs are in hours, so a signal penalty of one minute shows as 1/60; the delta of 1e-9
		// absorbs rounding.
		assertEquals(plain.getCost(3) + 1d / 60, signals.getCost(3), 1e-9);
		// The plain router stops when it settles vertex 3, and vertex 4 is reachable only through
		// 3, so it stays infinite.
		assertTrue(Double.isInfinite(plain.getCost(4)));
		assertFalse(Double.isInfinite(signals.getCost(4)));
	}
}
