/*
 * Builds an in-memory road network from OSM parser callbacks: nodes are kept by id in arrival
 * order, ways keep their node references, and each distinct key=value tag is stored once in a
 * shared table and referred to by index. The parser is expected to call open, then the node
 * callbacks, then the way callbacks, then close, because a way may only refer to nodes already
 * received. Scratch fields collect the element being parsed and are copied into fresh nodes and
 * ways on each completion callback. On close the tag table is frozen into an array, the network is
 * dumped to a binary bean file, renumbered from 1, written as OSM XML and printed as GeoJSON.
 * writeToStream and readFromStream share one binary layout, so the bean can be loaded again.
 */
package de.cm.osm2po.converter.parser;

import de.cm.osm2po.Config;
import de.cm.osm2po.logging.Log;
import de.cm.osm2po.misc.GeoJsonBuilder;
import de.cm.osm2po.misc.Utils;
import de.cm.osm2po.model.LatLon;
import de.cm.osm2po.model.LatLons;
import de.cm.osm2po.primitives.InStream;
import de.cm.osm2po.primitives.OutStream;
import de.cm.osm2po.primitives.OutStreamDisk;
import de.cm.osm2po.primitives.Var;
import de.cm.osm2po.primitives.VarBean;
import de.cm.osm2po.primitives.VarString;

import java.io.File;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A quick n dirty in-memory Version of an OSM NetFile.
 * @See {@link #readFromStream(InStream)}, {@link #writeToStream(OutStream)}, {@link #open(Config)}, {@link #close()}
 * @see #renumberIds()
 * @see #writeToOsmFile(File)
 * @see #toGeoJson()
 */
public class QuickNet implements OsmParserHandler, Var<QuickNet> {

	private Log log;
	/**
	 * Target of the binary dump made in close; set in open.
	 */
	private File beanFile;
	/**
	 * Keyed by node id; insertion order sets the order of output and of renumbering. After
	 * renumberNodeIds the keys are the new ids.
	 */
	private LinkedHashMap<Long, QuickNode> nodeMap 	= new LinkedHashMap<>();
	private List<QuickWay> wayList					= new ArrayList<>();
	/**
	 * Maps each "k=v" string to its index while parsing; emptied in close once it has been
	 * inverted into tagArr.
	 */
	private HashMap<String, Integer> tagMap = new HashMap<>();
	/**
	 * Index-to-"k=v" table used by getTag; stays empty until close or readFromStream fills it.
	 */
	private String[] tagArr = new String[0];

	public QuickNet() {

	}

	/**
	 * @return All Nodes
	 */
	public final Collection<QuickNode> nodes() {
		return nodeMap.values();
	}

	/**
	 * @return All Ways
	 */
	public final Collection<QuickWay> ways() {
		return wayList;
	}

	/**
	 * @return Node by ID
	 */
	public final QuickNode node(long id) {
		return nodeMap.get(id);
	}

	/**
	 * A simple skeletal node.
	 * Will be inserted vertices of ways.
	 */
	public static final class QuickNode {

		/**
		 * Not final so that renumberNodeIds can rewrite it.
		 */
		private long id;
		public final float lat;
		public final float lon;
		/**
		 * Indices into the tag table, resolved with getTag; null after a reload for a node that
		 * had no tags.
		 */
		public final int[] tags;
		public final boolean modify;

		/**
		 * @param id   The Node-ID
		 * @param lat  The latitude of the node
		 * @param lon  The longitude of the node
		 * @param tags ID's of Tags
		 * @param modify True if Node has {@literal action="modify"}
		 */
		public QuickNode(long id, float lat, float lon, int[] tags, boolean modify) {
			this.id = id;
			this.lat = lat;
			this.lon = lon;
			this.tags = tags;
			this.modify = modify;
		}

		public final long getId() {
			return this.id;
		}

		public final void setId(long id) {
			this.id = id;
		}

		@Override
		public String toString() {
			return "#" + id + "(" + lat + "|" + lon + ")";
		}
	}


	/**
	 * A simple skeletal way.
	 */
	public static final class QuickWay {

		private long id;
		/**
		 * Node ids in way order; renumberNodeIds rewrites them in place.
		 */
		public final long[] ndRefs;
		public final int[] tags;
		/**
		 * Taken out of the tags by onWayTag, so it never appears in the tag table.
		 */
		public final String name;

		public QuickWay(long id, long[] ndRefs, int[] tags, String name) {
			this.id = id;
			this.ndRefs = ndRefs;
			this.tags = tags;
			this.name = name;
		}

		public final long getId() {
			return this.id;
		}

		public final void setId(long id) {
			this.id = id;
		}

		@Override
		public String toString() {
			return "#" + id + "[" + ndRefs.length + "]";
		}
	}

	/**
	 * @param tagId A tag-id from {@literal nodes[].tags[]} or {@literal ways[].tags[]}
	 * @return The tag-value, eg. {@literal highway=residential}
	 */
	public final String getTag(int tagId) {
		if (null == tagArr) {
			return null;
		}
		// With three stored tags, ids 0 to 2 are valid and 3 throws.
		if (tagId < 0 || tagId > tagArr.length - 1) {
			throw new ArrayIndexOutOfBoundsException(tagId);
		}
		return tagArr[tagId];
	}

	private final void registerElementTag(String k, String v) {
		// Example: "highway" and "residential" give "highway=residential"; the first distinct
		// string gets 0, the next 1, and repeats reuse the stored index, so indices stay gapless
		// and close can turn the map into an array.
		String kv = k + "=" + v;
		Integer idx = tagMap.get(kv);
		if (null == idx) {
			idx = tagMap.size();
			tagMap.put(kv, idx);
		}
		// Appends to the scratch buffer of the current element; onNode and onWay reset nTags.
		tags[nTags++] = idx;
	}

	/**
	 * Scratch state for the element being parsed, overwritten by each onNode or onWay and copied
	 * out on completion, so the callbacks for one element must not interleave with another's.
	 */
	private long id;
	private String name;
	private float lat;
	private float lon;
	private long[] ndRefs;
	private int nNdRefs;
	private boolean modified;
	private int[] tags 	= new int[1024 * 16];
	private int nTags 	= 0;

	//////////////////////////////////////////////////////////////
	//          OsmParserHandler-Implementation                 //
	//////////////////////////////////////////////////////////////

	{
		// Starting capacity of the reusable node-reference buffer; onWayNdRef doubles it when
		// full.
		this.ndRefs = new long[4096];
		this.nNdRefs = 0;
	}

	@Override
	public void open(Config config) {
		try {
			log = config.getLog();

			// With work dir "/tmp/w" and no property set, the bean goes to "/tmp/w/quicknet.bean".
			String path = config.getProperty("parser.handler.beanFile", config.getWorkDir() + "/quicknet.bean");
			this.beanFile = new File(path);
			File dir = this.beanFile.getParentFile();
			// Creates missing parent directories so that the disk stream opened in close can
			// create the file.
			if (dir != null && ! dir.isDirectory()) {
				dir.mkdirs();
			}
			log.progress("creating " + beanFile.getName());

			String bean = config.getProperty("parser.handler.bean");
			// The network is published through the config, wrapped in a VarBean, only when a bean
			// name is configured.
			if (bean != null) {
				config.putBean(bean, new VarBean(this));
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void close() {
		// Inverts tagMap by putting each string into its index slot, which works because indices
		// run from 0 to size-1 without gaps; this must come before the dump because writeToStream
		// serializes tagArr.
		this.tagArr = new String[tagMap.size()];
		for (Map.Entry<String, Integer> tag : tagMap.entrySet()) {
			this.tagArr[tag.getValue()] = tag.getKey();
		}
		this.tagMap.clear();

		// write network to file
		OutStream outStream = new OutStreamDisk(this.beanFile);
		// Written before renumberIds, so the bean keeps the source ids.
		new VarBean(this).writeToStream(outStream);
		outStream.close();
		log.info("Bean written to '" + this.beanFile.getAbsolutePath() + "'");

		// create a renumbered OSM-file
		renumberIds();
		// For "quicknet.bean" this gives "quicknet.bean-renumbered.osm" in the same directory.
		File osmFile = new File(this.beanFile.getParentFile(), this.beanFile.getName() + "-renumbered.osm");
		writeToOsmFile(osmFile);

		// print as GeoJson
		System.out.println(toGeoJson());
	}

	@Override
	public void onNode(long id, double lat, double lon) {
		this.id = id;
		// Coordinates are narrowed to float, keeping about seven significant digits; this is the
		// precision stored and written out.
		this.lat = (float)lat;
		this.lon = (float)lon;
		// Resets state left over from the previous node.
		this.modified = false;
		this.nTags = 0;
	}

	@Override
	public void onNodeObj(String k, Object obj) {
	}

	@Override
	public void onNodeTag(String k, String v) {
		registerElementTag(k, v);
	}

	@Override
	public void onNodeAction(String val) {
		// Only the value "modify" sets the flag; any other action leaves it false.
		if ("modify".equals(val)) {
			modified = true;
		}
	}

	@Override
	public void onNodeComplete() {
		// Copies exactly nTags entries so the node owns its array and the shared buffer can be
		// reused.
		int[] tags = Arrays.copyOf(this.tags, nTags);
		QuickNode qn = new QuickNode(id, lat, lon, tags, modified);
		// A repeated id replaces the earlier node but keeps its first position in the map order.
		this.nodeMap.put(id, qn);
	}

	@Override
	public void closeNodeProcessing() {
	}

	@Override
	public void onWay(long id) {
		this.id = id;
		this.nNdRefs = 0;
		this.name = null;
		this.nTags = 0;
	}

	@Override
	public void onWayObj(String k, Object obj) {
	}

	@Override
	public void onWayTag(String k, String v) {
		// The name is held apart from the tag table and added back as a tag only when writing OSM
		// XML.
		if ("name".equals(k)) {
			name = v;
			return;
		} else {
			registerElementTag(k, v);
		}
	}

	@Override
	public void onWayNdRef(long id) {
		// The node must already have arrived; an unknown reference throws and stops parsing.
		if (!this.nodeMap.containsKey(id)) {
			throw new RuntimeException("Node not found #" + id);
		}
		if (this.ndRefs.length == this.nNdRefs) {
			// E.g. the 4097th reference grows the buffer from 4096 to 8192.
			this.ndRefs = Arrays.copyOf(this.ndRefs, this.nNdRefs * 2);
		}
		this.ndRefs[this.nNdRefs++] = id;
	}

	@Override
	public void onWayComplete() {
		long[] ndRefs = Arrays.copyOf(this.ndRefs, nNdRefs);
		int[] tags = Arrays.copyOf(this.tags, nTags);
		QuickWay qw = new QuickWay(id, ndRefs, tags, name);
		this.wayList.add(qw);
	}

	@Override
	public void closeWayProcessing() {
	}

	@Override
	public void onRelation(long id) {
	}

	@Override
	public void onRelationTag(String k, String v) {
	}

	@Override
	public void onRelationMember(String type, long ref, String role) {
	}

	@Override
	public void onRelationComplete() {
	}

	@Override
	public void closeRelationProcessing() {
	}

	//////////////////////////////////////////////////////////////////////////
	//          same same, but read/write to/from stream.                   //
	//////////////////////////////////////////////////////////////////////////

	@Override
	public void writeToStream(OutStream outStream) {

		// NODES

		outStream.writeInt(this.nodeMap.size());

		// Per node: map key, node id, lat and lon as raw float bits, modify byte, tag count, then
		// the tag indices; readFromStream reads the same fields in the same order.
		for (Map.Entry<Long, QuickNode> entry : this.nodeMap.entrySet()) {
			long ndRef = entry.getKey();
			QuickNode qn = entry.getValue();
			outStream.writeLong(ndRef);
			outStream.writeLong(qn.id);
			// Raw bits keep the exact float, so a reload gives back identical coordinates.
			outStream.writeInt(Float.floatToIntBits(qn.lat));
			outStream.writeInt(Float.floatToIntBits(qn.lon));
			outStream.writeByte(qn.modify ? (byte)1 : (byte)0);
			// Arrays read back as null by readFromStream are written as empty.
			int[] tags = null == qn.tags ? new int[0] : qn.tags;
			outStream.writeInt(tags.length);
			for (int tag : tags) {
				outStream.writeInt(tag);
			}
		}

		// WAYS

		outStream.writeInt(this.wayList.size());

		for (QuickWay qw : this.wayList) {
			// Per way: id, name, reference count, references, tag count, tag indices.
			outStream.writeLong(qw.id);
			new VarString(qw.name).writeToStream(outStream);
			long[] ndRefs = null == qw.ndRefs ? new long[0] : qw.ndRefs;
			outStream.writeInt(ndRefs.length);
			for (long ndRef : ndRefs) {
				outStream.writeLong(ndRef);
			}
			int[] tags = null == qw.tags ? new int[0] : qw.tags;
			outStream.writeInt(tags.length);
			for (int tag : tags) {
				outStream.writeInt(tag);
			}
		}

		// TAGS

		outStream.writeInt(tagArr.length);
		// The tag table comes last; before close fills it, its count is written as 0.
		for (String tag : tagArr) {
			new VarString(tag).writeToStream(outStream);
		}
	}

	@Override
	public QuickNet readFromStream(InStream inStream) {

		// NODES

		int nNodes = inStream.readInt();

		nodeMap.clear();
		// Replaces the map with one sized to the stored count, dropping any earlier contents.
		nodeMap = new LinkedHashMap<>(nNodes);

		for (int i=0; i<nNodes; i++) {
			long ndRef = inStream.readLong();
			long id = inStream.readLong();
			float lat = Float.intBitsToFloat(inStream.readInt());
			float lon = Float.intBitsToFloat(inStream.readInt());
			boolean modified = inStream.readByte() != 0;
			int[] tags = new int[inStream.readInt()];
			// A zero count becomes null, so code using a reloaded net must allow null tags and
			// references; writeToStream turns null back into an empty array.
			if (0 == tags.length) {
				tags = null;
			}
			else {
				for (int j=0; j<tags.length; j++) {
					tags[j] = inStream.readInt();
				}
			}
			nodeMap.put(ndRef, new QuickNode(id, lat, lon, tags, modified));
		}

		// WAYS

		int nWays = inStream.readInt();

		wayList.clear();
		wayList = new ArrayList<>(nWays);

		for (int i=0; i<nWays; i++) {
			long id = inStream.readLong();
			String name = new VarString().readFromStream(inStream).toString();
			// An empty name is read back as null.
			if (0 == name.length()) {
				name = null;
			}
			long[] refs = new long[inStream.readInt()];
			if (0 == refs.length) {
				refs = null;
			}
			else {
				for (int j=0; j<refs.length; j++) {
					refs[j] = inStream.readLong();
				}
			}
			int[] tags = new int[inStream.readInt()];
			if (0 == tags.length) {
				tags = null;
			}
			else {
				for (int j=0; j<tags.length; j++) {
					tags[j] = inStream.readInt();
				}
			}
			QuickWay qw = new QuickWay(id, refs, tags, name);
			wayList.add(qw);
		}

		// TAGS

		tagArr = new String[inStream.readInt()];
		// Read last, matching the write order, so tag indices in nodes and ways resolve against
		// this array.
		for (int i=0; i<tagArr.length; i++) {
			tagArr[i] = new VarString().readFromStream(inStream).toString();
		}

		return this;
	}

	//////////////////////////////////////////////////////////////////////////

	/**
	 * Renumber all way-id's and node-id's<br/>
	 *
	 * Same as <br/><br/>
	 * <pre>
	 * renumberWayIds(1, 1);<br/>
	 * renumberNodeIds(1, 1);
	 * </pre>
	 * @see #renumberWayIds(long, long)
	 * @see #renumberNodeIds(long, long)
	 * @return <b>this</b> (For method-chaining)
	 */
	public final QuickNet renumberIds() {
		renumberWayIds(1, 1);
		renumberNodeIds(1, 1);
		return this;
	}

	/**
	 * Renumber all way-id's
	 * @param firstId The first number.
	 * @param step The step distance from way-id to way-id.
	 * @return <b>this</b> (For method-chaining)
	 */
	public final QuickNet renumberWayIds(long firstId, long step) {
		// Ids follow list order: firstId 10 and step 5 give 10, 15, 20.
		long nextId = firstId;
		for (QuickWay w : wayList) {
			w.id = nextId;
			nextId += step;
		}
		return this;
	}

	/**
	 * Renumber all node-id's and the node references of all ways
	 * @param firstId The first number.
	 * @param step The step distance from node-id to node-id. {@literal 2} with an odd firstId will create only ODD numbers.
	 * @return <b>this</b> (For method-chaining)
	 */
	public final QuickNet renumberNodeIds(long firstId, long step) {

		long nextId = firstId;
		// New ids are given in map order while the map is still keyed by the old ids; with (1, 1),
		// nodes 500, 42, 900 become 1, 2, 3.
		for (QuickNode n : nodes()) {
			n.id = nextId;
			nextId += step;
		}
		for (QuickWay w : wayList) {
			for (int i=0; i<w.ndRefs.length; i++) {
				// The lookup uses the old id as key, so this loop must run before the map is
				// rebuilt; a way [42, 900] becomes [2, 3].
				w.ndRefs[i] = node(w.ndRefs[i]).id;
			}
		}

		// Rebuilds the map keyed by the new ids in the same order, so node() finds nodes by their
		// renumbered id afterwards.
		LinkedHashMap<Long, QuickNode> newNodeMap = new LinkedHashMap<>(this.nodeMap.size());
		for (Map.Entry<Long, QuickNode> entry : this.nodeMap.entrySet()) {
			newNodeMap.put(entry.getValue().id, entry.getValue());
		}
		this.nodeMap.clear();
		this.nodeMap = newNodeMap;

		return this;
	}

	/**
	 * @return This Network as GeoJson.
	 */
	public final String toGeoJson() {

		// Buffers reused for every feature and cleared at the start of each way.
		LatLons latLons = new LatLons();
		Properties tags = new Properties();

		GeoJsonBuilder.FeatureCollection featureCollection =
				new GeoJsonBuilder().featureCollection();

		for (QuickWay way : this.ways()) {

			latLons.clear();
			tags.clear();

			for (long ref : way.ndRefs) {
				// Each reference is looked up through node(), so references must match the current
				// map keys.
				QuickNode node = node(ref);
				latLons.append(node.lat, node.lon);
			}

			GeoJsonBuilder.Feature feature = featureCollection.addLine(latLons);
			feature
					.with("id", way.id)
					.with("name", way.name)
					.with("refs", way.ndRefs);

			if (way.tags != null && way.tags.length > 0) {
				for (int x : way.tags) {
					// The limit of 2 keeps any further '=' in the value: "note=a=b" gives key
					// "note" and value "a=b".
					String[] kv = this.getTag(x).split("=", 2);
					tags.setProperty(kv[0], kv[1]);
				}
				feature.with("tags", tags);
			}
		}

		// every node becomes a point; only nodes with tags get id and tags
		for (QuickNode node : this.nodes()) {
			tags.clear();
			GeoJsonBuilder.Feature feature = featureCollection.addPoint(new LatLon(node.lat, node.lon));
			if (node.tags != null && node.tags.length > 0) {
				for (int x : node.tags) {
					String[] kv = this.getTag(x).split("=", 2);
					tags.setProperty(kv[0], kv[1]);
				}
				feature
						.with("id", node.id)
						.with("tags", tags);
			}
		}

		return featureCollection.flush();
	}

	/**
	 * Write current network-data into an OSM-File. Useful for visualisation in JOSM!
	 * @param osmFile The target filename, eg. _debug/mynet.osm
	 */
	public final void writeToOsmFile(File osmFile) {
		try (Writer xml = new PrintWriter(osmFile)) {
			// Each node and way gets the same version attribute.
			String V = "version='1'";
			xml.append("<?xml version='1.0' encoding='UTF-8'?>" + "\n" +
					"<osm version='0.6' generator='OSM2PO'>");
			// Nodes are written before ways, so every nd ref points to a node listed earlier in
			// the file.
			for (QuickNode n : this.nodes()) {
				xml.write("\n  <node id='" + n.id + "' " + V + " lat='" + n.lat  + "' lon='" + n.lon + "'");
				// A node without tags is written as a self-closed element.
				if (null != n.tags && 0 != n.tags.length) {
					xml.write(">");
					for (int x : n.tags) {
						String[] kv = getTag(x).split("=", 2);
						xml.write("\n    <tag k='" + Utils.stringToXmlUTF8(kv[0]) + "' v='" + Utils.stringToXmlUTF8(kv[1]) + "' />");
					}
					xml.write("\n  </node>");
				} else {
					xml.write(" />");
				}
			}
			for (QuickWay w : this.ways()) {
				xml.write("\n  <way id='" + w.id + "' " + V + ">");
				for (long r : w.ndRefs) {
					xml.write("\n    <nd ref='" + r + "' />");
				}
				if (w.name != null) {
					// The name is written as an ordinary tag, since it is kept out of the tag
					// table.
					xml.write("\n    <tag k='name' v='" + Utils.stringToXmlUTF8(w.name) + "' />");
				}
				if (null != w.tags) {
					for (int x : w.tags) {
						String[] kv = getTag(x).split("=", 2);
						xml.write("\n    <tag k='" + Utils.stringToXmlUTF8(kv[0]) + "' v='" + Utils.stringToXmlUTF8(kv[1]) + "' />");
					}
				}
				xml.write("\n  </way>");
			}
			xml.write("\n</osm>");

		} catch (Exception e) {
			// Errors are logged, not rethrown; the caller gets no exception, and the writer is
			// still closed by the try-with-resources.
			log.error(e);
		}
	}
}
