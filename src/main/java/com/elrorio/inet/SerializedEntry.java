package com.elrorio.inet;

import com.elrorio.inet.session.ProtocolMessage;

import java.io.IOException;
import java.io.InputStream;

/**
 * A {@link PathEntry} that can be read from a stream.
 */
public class SerializedEntry extends PathEntry {
	/**
	 * Creates an entry with the given path and attributes.
	 *
	 * @param path the path
	 * @param info the attributes
	 */
	public SerializedEntry(String path, Header info) {
		super(path, info);
	}

	/**
	 * Reads an entry from the given stream
	 *
	 * @param is the stream
	 * @param charset the charset to use for strings
	 * @return a new entry
	 * @throws IOException for read errors
	 */
	public static ProtocolMessage readFrom(InputStream is, String charset)
			throws IOException {
		long length = UInt32.readValue(is);
		ProtocolMessage entry = new SerializedEntry(
			LengthPrefixedIO.readString(is, charset), (Header) 
			Header.readFrom(is, charset)
		);
		entry.setLength(length);
		return entry;
	}
}
