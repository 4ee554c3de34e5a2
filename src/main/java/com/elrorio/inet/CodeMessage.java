/*
 * Protocol message of type 101 carrying a single integer code. readFrom builds one from a stream
 * by reading a length value and then the code, and writeTo writes the base fields followed by the
 * code in the same form. toString joins two fixed labels with the code.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.ProtocolMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CodeMessage extends ProtocolMessage {

	public static final int TYPE_CODE = 101;

	public static ProtocolMessage readFrom(InputStream is, String charSet)
			throws IOException {

		long length = UInt32.readValue(is);
		int code = UInt32.readInt(is);
		return new CodeMessage(length, code);
	}

	/**
	 * Used only by readFrom, so the length read from the stream is kept on the message.
	 */
	private CodeMessage(long length, int code) {
		this(code);

		setLength(length);
	}

	public CodeMessage(int code) {
		super(TYPE_CODE);

		this.code = code;
	}

	public int getCode() {
		return code;
	}

	@Override
	public void writeTo(OutputStream os, String charSet) throws IOException {

		super.writeTo(os, charSet);

		// The code follows the base fields, matching the order readFrom expects after the length.
		UInt32.writeInt(code, os);
	}

	@Override
	public String toString() {

		StringBuffer buff = new StringBuffer();

		buff.append(strings[0]);
		buff.append(strings[1]).append(code);

		return buff.toString();
	}

	protected final int code;

	/**
	 * Two toString labels built once at class load by the XOR helpers below.
	 */
	private static final String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

	private static char[] toXorChars(final String s) {
		final char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= '3';
		}
		return chars;
	}

	/**
	 * XORs each character in place with a key cycling every five positions, then interns the
	 * result.
	 */
	private static String xorDecode(final char[] chars) {
		int length = chars.length;
		final char[] target = chars;

		for (int i = 0; i < (length = length); i++) {

			int code;

			switch (i % 5) {
				case 0:
					code = 10;

					break;

				case 1:
					code = 95;

					break;

				case 2:
					code = 14;

					break;

				case 3:
					code = 56;

					break;

				default:
					code = 51;

					break;
			}

			final char decoded = (char) code;

			target[i] ^= decoded;
		}

		final String s = new String(target);

		return s.intern();
	}
}
