/*
 * Runs Main on ../sample.osm with a temporary work directory and checks what it leaves: the
 * quicknet.bean file (read back and written again), the renumbered OSM XML, and the GeoJSON
 * captured from standard output. A second test checks that a way naming an unknown node stops
 * parsing with a RuntimeException that names the node.
 */
package de.cm.osm2po;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.cm.osm2po.converter.parser.OsmXmlParser;
import de.cm.osm2po.converter.parser.QuickNet;
import de.cm.osm2po.primitives.InStreamDisk;
import de.cm.osm2po.primitives.OutStreamDisk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {

	@Test
	void convertsSampleToBeanOsmAndGeoJson(@TempDir Path dir) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Standard output is swapped for a buffer and restored in the finally block, so a failing
		// run does not leave it captured.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			Main.main(new String[] {"workDir=" + dir, "../sample.osm"});
		} finally {
			System.setOut(stdout);
		}

		QuickNet net = new QuickNet().readFromStream(new InStreamDisk(dir.resolve("quicknet.bean").toFile()));
		assertEquals(4, net.nodes().size());
		assertEquals(3, net.ways().size());
		assertTrue(net.node(103).modify);
		QuickNet.QuickWay way = net.ways().iterator().next();
		assertEquals("Rue de l'Église & Co", way.name);
		assertEquals("website=https://example.org/?a=b", net.getTag(way.tags[1]));

		// untagged nodes are read back with null tags and must be written again
		File copy = dir.resolve("copy.bean").toFile();
		OutStreamDisk outStream = new OutStreamDisk(copy);
		net.writeToStream(outStream);
		outStream.close();
		// The copy must keep the modify flag of node 103 after a second write and read.
		assertTrue(new QuickNet().readFromStream(new InStreamDisk(copy)).node(103).modify);

		String osm = new String(Files.readAllBytes(dir.resolve("quicknet.bean-renumbered.osm")), StandardCharsets.UTF_8);
		assertTrue(osm.contains("<node id='4' version='1' lat='48.8501' lon='2.34' />"));
		assertTrue(osm.contains("<nd ref='3' />\n    <nd ref='4' />"));
		// The apostrophe and & become entities, and the non-ASCII letter a numeric character
		// reference.
		assertTrue(osm.contains("v='Rue de l&apos;&#201;glise &amp; Co'"));
		assertTrue(osm.contains("<tag k='website' v='https://example.org/?a=b' />"));
		assertTrue(osm.contains("<tag k='note' v='' />"));

		// the reused tags of one feature must not leak into another
		String geoJson = out.toString("UTF-8");
		assertTrue(geoJson.contains("\"refs\":[1, 2, 3],\"tags\":{"));
		assertTrue(geoJson.contains("\"website\":\"https://example.org/?a=b\""));
		assertTrue(geoJson.contains("\"properties\":{\"id\":2,\"tags\":{\"highway\":\"traffic_signals\"}}"));
		// Splitting on "website" and subtracting one counts its occurrences, which must be exactly
		// one.
		assertEquals(1, geoJson.split("website").length - 1);
		assertFalse(geoJson.contains("\"tags\":{}"));
	}

	@Test
	void unknownNodeRefAbortsParsing(@TempDir Path dir) throws Exception {
		File osm = dir.resolve("bad.osm").toFile();
		Files.write(osm.toPath(), "<osm><node id='1' lat='1' lon='2'/><way id='5'><nd ref='9'/></way></osm>".getBytes());
		Config config = new Config();
		config.setProperty("workDir", dir.toString());
		// The way refers to node 9, which was never defined, so the parser throws while handling
		// that way.
		RuntimeException e = assertThrows(RuntimeException.class, () -> new OsmXmlParser().parse(osm, new QuickNet(), config));
		assertEquals("Node not found #9", e.getMessage());
	}
}
