/*
 * Writes bytes, ints and longs for an InStream to read back.
 */
package de.cm.osm2po.primitives;

public interface OutStream {

	void writeByte(byte b);

	void writeInt(int i);

	void writeLong(long l);

	void close();
}
