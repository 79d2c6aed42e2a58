package de.cm.osm2po.primitives;

/**
 * A value that writes itself to and reads itself from a stream.
 */
public interface Var<T> {

	void writeToStream(OutStream outStream);

	T readFromStream(InStream inStream);
}
