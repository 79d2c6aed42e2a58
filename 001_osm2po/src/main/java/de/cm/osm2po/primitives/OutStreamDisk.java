/*
 * Writes the primitives of an OutStream to a buffered file, wrapping each IOException in
 * UncheckedIOException.
 */
package de.cm.osm2po.primitives;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Writes to a file; IOExceptions are rethrown unchecked.
 */
public class OutStreamDisk implements OutStream {

	private final DataOutputStream out;

	public OutStreamDisk(File file) {
		try {
			// Buffered data reaches the file only on flush or close, so a reader sees the full
			// content only after close.
			this.out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void writeByte(byte b) {
		try {
			this.out.writeByte(b);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void writeInt(int i) {
		try {
			// Written big-endian as four bytes; writeLong writes eight.
			this.out.writeInt(i);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void writeLong(long l) {
		try {
			this.out.writeLong(l);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void close() {
		try {
			// Closing flushes the buffer first, then closes the wrapped streams.
			this.out.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
