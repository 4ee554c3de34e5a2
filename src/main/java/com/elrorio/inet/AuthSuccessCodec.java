package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AuthSuccessCodec implements PacketCodec {

	public int getTypeId() {
		return 52;
	}

	public Class[] getTypes() {
		return new Class[]{EmptyCommand.class};
	}

	public void write(LimitedRequest r, OutputStream out) throws IOException {
		Assert.areEqual(r.getClass(), EmptyCommand.class, strings);
	}

	private static char[] toChars(final String s) {
		final char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 'W';
		}
		return chars;
	}

	private static String decode(final char[] chars) {
		int length = chars.length;
		final char[] compar = chars;

		for (int i = 0; i < (length = length); i++) {

			int ii;
			switch (i % 5) {
				case 0:
					ii = 94;
					break;

				case 1:
					ii = 60;
					break;

				case 2:
					ii = 9;
					break;

				case 3:
					ii = 110;
					break;

				default:
					ii = 87;
					break;
			}
			final char c = (char) ii;
			compar[i] ^= c;
		}

		return new String(compar).intern();
	}

	public LimitedRequest read(ClientSessionContext context, InputStream inputStream) throws IOException {
		return new EmptyCommand(context);
	}

	private static final String strings = decode(toChars(""));
}
