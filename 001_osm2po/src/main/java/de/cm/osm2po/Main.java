/*
 * Parses each key=value argument into a Config and takes any other argument as the OSM file; if
 * several are given, the last one is used. It parses that file into a QuickNet. If router.source
 * is set, it builds a Graph, creates the router class by reflection and prints each reached vertex
 * and its cost to standard output.
 */
package de.cm.osm2po;

import de.cm.osm2po.converter.parser.OsmXmlParser;
import de.cm.osm2po.converter.parser.QuickNet;
import de.cm.osm2po.logging.Log;
import de.cm.osm2po.routing.Graph;
import de.cm.osm2po.routing.RouterConstraints;
import de.cm.osm2po.routing.RouterParameters;
import de.cm.osm2po.routing.VertexRouter;

import java.io.File;

/**
 * Converts an OSM XML file through a {@link QuickNet} and, with router.source set, routes on it.
 */
public class Main {

	public static void main(String[] args) {
		Config config = new Config();
		String osmFile = null;
		for (String arg : args) {
			int i = arg.indexOf('=');
			if (i > 0) {
				// Splits at the first '=', so a value may itself contain '='. Because the test is
				// i > 0, an argument starting with '=' is taken as the file name.
				config.setProperty(arg.substring(0, i), arg.substring(i + 1));
			} else {
				osmFile = arg;
			}
		}
		Log log = config.getLog();
		log.info(Version.getName() + " " + Version.getVersion() + ", licence " + Version.getLicence()
				+ ", created " + Version.getCreated());
		if (null == osmFile) {
			System.err.println("usage: java de.cm.osm2po.Main [key=value ...] file.osm");
			System.exit(1);
		}
		try {
			QuickNet net = new QuickNet();
			new OsmXmlParser().parse(new File(osmFile), net, config);

			String source = config.getProperty("router.source");
			if (source != null) {
				Graph graph = new Graph(net);
				// router.class must name a VertexRouter subclass with a (Graph, Log) constructor;
				// it defaults to VertexRouter itself.
				VertexRouter router = (VertexRouter) Class.forName(config.getProperty("router.class", VertexRouter.class.getName()))
						.getConstructor(Graph.class, Log.class).newInstance(graph, log);
				// router.target defaults to 0. A non-numeric value makes Integer.parseInt throw,
				// which the catch below logs before exiting with status 1.
				RouterConstraints stopCriteria = new RouterConstraints(Integer.parseInt(config.getProperty("router.target", "0")));
				router.traverse(Integer.parseInt(source), stopCriteria, new RouterParameters());
				// Starts at 1, so slot 0 of the vertex arrays is never printed.
				for (int vid = 1; vid < graph.getVertexClazzes().length; vid++) {
					if (!Double.isInfinite(router.getCost(vid))) {
						System.out.println(vid + " " + router.getCost(vid));
					}
				}
			}
		} catch (Exception e) {
			log.error(e);
			System.exit(1);
		}
	}
}
