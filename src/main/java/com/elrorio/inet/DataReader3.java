/*
 * Reads length-prefixed values from a wrapped stream. readLength decodes a one-byte length or a
 * length spread over several following bytes, and readBigInteger reads that many bytes and turns
 * them into a big-endian two's-complement BigInteger. A null stream is rejected by the
 * constructor.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DataReader3 {

	public DataReader3(InputStream in) {

		Assert.notNull(in);

		input = new DataInputStream(in);
	}

	public int readUnsignedByte() throws IOException {
		// Masks with 255 so bytes 0x80 to 0xFF come back as 128 to 255 instead of negative values.
		return input.readByte() & 255;
	}

	// short form: a single byte; long form: low seven bits give the number of length bytes that follow
	public int readLength() throws IOException {

		int loopGuard = AbstractKeyPairReader.loopGuard;
		int b = readUnsignedByte();
		if ((b & 128) == 0)
			return b;

		int length = 0;
		// With the high bit set, the low seven bits count the length bytes that follow, so 0x82
		// announces two of them.
		int bytesToRead = b % 128;
		while (bytesToRead > 0) {
			// Each pass moves the accumulated length up eight bits and adds the next byte; more
			// than four length bytes push earlier bytes out of the int and can leave it negative.
			length = length << 8 | readUnsignedByte();
			bytesToRead--;

			if (loopGuard != 0) break;
		}

		return length;
	}

	public BigInteger readBigInteger() throws IOException {

		// A negative length from an overflowing prefix, or one too large to allocate, is reported
		// as IOException rather than an unchecked error.
		int length = readLength();
		try {

			byte[] bytes = new byte[length];
			// readFully throws EOFException if the stream ends before length bytes arrive.
			input.readFully(bytes);
			return new BigInteger(bytes);
		} catch (NegativeArraySizeException e) {
			throw new IOException(strings);
		} catch (OutOfMemoryError e) {
			throw new IOException(strings);
		}
	}

	private final DataInputStream input;

	private static final String strings = decode(toChars(""));

	private static char[] toChars(final String s) {
		final char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 5;
		}
		return chars;
	}

	private static String decode(final char[] chars) {
		int length = chars.length;
		final char[] var = chars;

		for (int i = 0; i < (length = length); i++) {

			int ii;
			switch (i % 5) {
				case 0:
					ii = 64;
					break;

				case 1:
					ii = 7;
					break;

				case 2:
					ii = 49;
					break;

				case 3:
					ii = 21;
					break;

				default:
					ii = 5;
					break;
			}
			final char c = (char) ii;
			var[i] ^= c;
		}

		return new String(var).intern();
	}

}
