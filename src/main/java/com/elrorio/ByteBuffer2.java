/*
 * Declares a byte buffer contract for appending single bytes, arrays or ranges, reading the bytes
 * back, clearing, and transforming arrays.
 */
package com.elrorio;

public interface ByteBuffer2 {

	int size();

	void clear();

	void writeByte(byte value);

	void writeBytes(byte[] bytes);

	void writeRange(byte[] bytes, int offset, int length);

	byte[] toByteArray();

	byte[] transform(byte[] bytes);

	byte[] transformRange(byte[] bytes, int offset, int length);
}
