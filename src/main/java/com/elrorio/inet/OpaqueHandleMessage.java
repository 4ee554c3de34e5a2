/*
 * Protocol message of type 4 carrying an opaque byte handle. readFrom reads a length value and
 * then a length-prefixed byte array, and writeTo writes the base fields followed by the handle in
 * the same prefixed form. accept hands the message to a RecordVisitor and returns the message that
 * visitor produces. toString prints two labels followed by the handle bytes.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.ProtocolMessage;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OpaqueHandleMessage extends ProtocolMessage implements MessageVisitor {

	public static final int TYPE_CODE = 4;

	public static ProtocolMessage readFrom(InputStream is, String charSet)
			throws IOException {

		long length = UInt32.readValue(is);
		byte[] handle = LengthPrefixedIO.readBytes(is);
		return new OpaqueHandleMessage(length, handle);
	}

	/**
	 * Used only by readFrom, so the length read from the stream is kept on the message.
	 */
	private OpaqueHandleMessage(long length, byte[] handle) {
		this(handle);

		setLength(length);
	}

	public OpaqueHandleMessage(byte[] handle) {
		super(TYPE_CODE);

		// Null is rejected here, so getHandle, writeTo and toString can use the array without
		// checking.
		Assert.notNull(handle);

		this.handle = handle;
	}

	/**
	 * Returns the stored array itself, so changes made by a caller show up in later writes.
	 */
	public byte[] getHandle() {
		return handle;
	}

	@Override
	public void writeTo(OutputStream os, String charSet) throws IOException {

		super.writeTo(os, charSet);

		LengthPrefixedIO.writeBytes(handle, os);
	}

	/**
	 * The visitor's overload for this message type decides the handling, and its return value
	 * becomes this method's result.
	 */
	public ProtocolMessage accept(RecordVisitor visitor) throws IOException {

		Assert.notNull(visitor);

		return visitor.visit(this);
	}

	@Override
	public String toString() {

		boolean flag = ProfileData.debugFlag;
		StringBuffer buff = new StringBuffer(strings[0]);

		buff.append(strings[1]);

		for (int i = 0; i < handle.length; i++) {

			// Each byte is appended as a signed decimal, so 0xFF shows as -1.
			buff.append(handle[i]);

			// The separator goes only between elements: a handle of 1, 2, 3 prints as "1 2 3".
			if (i < handle.length - 1) {
				buff.append(' ');
			}

			if (flag) break;
		}

		return buff.toString();
	}

	private final byte[] handle;

	/**
	 * Two toString labels built once at class load by the XOR helpers below.
	 */
	private static final String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

	private static char[] toXorChars(final String s) {
		final char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 'S';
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
					code = 107;

					break;

				case 1:
					code = 59;

					break;

				case 2:
					code = 111;

					break;

				case 3:
					code = 116;

					break;

				default:
					code = 83;

					break;
			}

			final char decoded = (char) code;

			target[i] ^= decoded;
		}

		final String s = new String(target);

		return s.intern();
	}

}
