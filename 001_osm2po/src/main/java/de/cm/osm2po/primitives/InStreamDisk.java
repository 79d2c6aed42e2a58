/*
 * Reads the primitives of an InStream from a buffered file, wrapping each IOException in
 * UncheckedIOException so callers need no checked handling.
 */
package de.cm.osm2po.primitives;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Reads a file written by {@link OutStreamDisk}; IOExceptions are rethrown unchecked.
 */
public class InStreamDisk implements InStream {

	private final DataInputStream in;

	public InStreamDisk(File file) {
		try {
			// DataInputStream reads ints and longs big-endian, the same layout DataOutputStream
			// writes in OutStreamDisk.
			this.in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public byte readByte() {
		try {
			// Reading past the end of the file surfaces as an UncheckedIOException wrapping an
			// EOFException.
			return this.in.readByte();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public int readInt() {
		try {
			return this.in.readInt();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public long readLong() {
		try {
			return this.in.readLong();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void close() {
		try {
			// Closing the DataInputStream also closes the buffered and file streams it wraps.
			this.in.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
