/*
 * A string serialised as a four-byte length followed by its UTF-8 bytes; reading replaces the held
 * string and returns this same object.
 */
package de.cm.osm2po.primitives;

import java.nio.charset.StandardCharsets;

/**
 * A string as its UTF-8 length and bytes. Null is written as empty.
 */
public class VarString implements Var<VarString> {

	private String string;

	public VarString() {
		this("");
	}

	public VarString(String string) {
		// Null is replaced by the empty string, so writeToStream always has text to encode.
		this.string = null == string ? "" : string;
	}

	@Override
	public void writeToStream(OutStream outStream) {
		byte[] bytes = this.string.getBytes(StandardCharsets.UTF_8);
		outStream.writeInt(bytes.length);
		for (byte b : bytes) {
			outStream.writeByte(b);
		}
	}

	@Override
	public VarString readFromStream(InStream inStream) {
		// The length counts bytes, not characters; a letter outside ASCII takes two or more bytes.
		byte[] bytes = new byte[inStream.readInt()];
		for (int i=0; i<bytes.length; i++) {
			bytes[i] = inStream.readByte();
		}
		this.string = new String(bytes, StandardCharsets.UTF_8);
		return this;
	}

	@Override
	public String toString() {
		return this.string;
	}
}
