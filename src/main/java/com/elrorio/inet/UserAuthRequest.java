/*
 * Message of type 50 carrying a user name, service name, method name and trailing method-specific
 * bytes. readFrom decodes the three names from length-prefixed byte arrays, the user with the
 * charset named by strings[0] and the other two with strings[1], then takes whatever the stream
 * reports as available as the trailing data. writeTo produces the same layout, and toString prints
 * the three names with labels.
 */
package com.elrorio.inet;

import com.elrorio.util.IOTools;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class UserAuthRequest extends AbstractMessage {
	public static final int TYPE_CODE = 50;

	public static UserAuthRequest readFrom(InputStream in) throws IOException {
		Assert.notNull(in);

		// The order user, service, method must match writeTo.
		String userName = new String(LengthPrefixedIO.readBytes(in), strings[0]);

		String serviceName = new String(LengthPrefixedIO.readBytes(in), strings[1]);
		String methodName = new String(LengthPrefixedIO.readBytes(in), strings[1]);
		// The trailing part has no length prefix: its size comes from in.available(), so the
		// stream is expected to hold exactly the remainder of this message.
		byte[] data = new byte[in.available()];
		IOTools.read(data, in);

		return new UserAuthRequest(userName, serviceName, methodName, data);
	}

	public UserAuthRequest(String user, String service, String method, byte[] data) {
		super(TYPE_CODE);

		// All four values are required; a null for any of them is rejected.
		Assert.notNull(user);
		Assert.notNull(service);
		Assert.notNull(method);
		Assert.notNull(data);

		this.user = user;
		this.service = service;
		this.method = method;
		specificData = data;
	}

	public String getUser() {
		return user;
	}

	public String getService() {
		return service;
	}

	public String getMethod() {
		return method;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public byte[] getSpecificData() {
		return specificData;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);

		LengthPrefixedIO.writeBytes(user.getBytes(strings[0]), out);
		LengthPrefixedIO.writeBytes(service.getBytes(strings[1]), out);
		LengthPrefixedIO.writeBytes(method.getBytes(strings[1]), out);
		// The trailing data is written without a prefix, so it must come last, where readFrom
		// takes everything that remains.
		out.write(specificData);
	}

	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer();
		// Labels use indexes 5, 4, 2 and 3, apart from the two charset names at 0 and 1.
		buff.append(strings[5]);
		buff.append(strings[4]).append(user);
		buff.append(strings[2]).append(service);
		buff.append(strings[3]).append(method);

		return buff.toString();
	}

	private final String user;
	private final String service;
	private final String method;
	private final byte[] specificData;

	/**
	 * Six strings: indexes 0 and 1 name the charsets used for the names, 2 to 5 are toString
	 * labels.
	 */
	private static final String[] strings = {xorDecode(toCharKey("")), xorDecode(toCharKey("")),
											 xorDecode(toCharKey("")), xorDecode(toCharKey("")),
											 xorDecode(toCharKey("")), xorDecode(toCharKey(""))
	};

	private static char[] toCharKey(final String s) {
		final char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 3;
		}
		return chars;
	}

	/**
	 * XORs each character in place with a key cycling every five positions, then interns the
	 * result.
	 */
	private static String xorDecode(final char[] chars) {

		int length = chars.length;
		final char[] compar = chars;

		for (int i = 0; i < (length = length); i++) {

			final char c;

			switch (i % 5) {
				case 0:
					c = 125;
					break;

				case 1:
					c = 26;
					break;

				case 2:
					c = 40;
					break;

				case 3:
					c = 10;
					break;

				default:
					c = 3;
					break;
			}

			compar[i] ^= (char) c;
		}

		return new String(compar).intern();

	}

}
