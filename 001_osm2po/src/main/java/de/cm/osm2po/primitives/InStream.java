/*
 * Reads bytes, ints and longs back in the order they were written.
 */
package de.cm.osm2po.primitives;

public interface InStream {

	byte readByte();

	int readInt();

	long readLong();

	void close();
}
