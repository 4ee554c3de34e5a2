/*
 * Writes a byte range straight to the stream and rethrows any failure as a RuntimeException
 * wrapping the cause.
 */
package com.elrorio.inet;

import java.io.OutputStream;

public final class RawBytesWriter implements ByteArrayWriter {

	public void writeBytes(byte[] buf, int offset, int length, OutputStream out) {

		try {
			out.write(buf, offset, length);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
