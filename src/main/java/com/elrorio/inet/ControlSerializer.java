/*
 * A codec for FixedRangeCommand whose messages carry no body bytes. write only checks the
 * command's class, and read builds the command from the session, stage, scanID and amount it is
 * given, without reading the stream.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for {@link FixedRangeCommand} messages, which carry no payload.
 */
public final class ControlSerializer implements MessageCodec {
	private static final String[] strings = new String[]{
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))
	};

	/** {@inheritDoc} */
	public String getName() {
		return strings[0];
	}

	/** {@inheritDoc} */
	public Class[] getTypes() {
		return new Class[] {
			FixedRangeCommand.class
		};
	}

	/** {@inheritDoc} */
	public void write(LimitedRequest command, OutputStream out)
			throws IOException {
		// The check uses exact class equality, so a subclass of FixedRangeCommand fails it. No
		// bytes are written to out.
		Assert.areEqual(
			command.getClass(), FixedRangeCommand.class, strings[1]
		);
	}

	/** {@inheritDoc} */
	public LimitedRequest read(ClientSessionContext session, long stage,
	  	  	long scanID, long amount, InputStream in)
			throws IOException {
		// in is never read. A message of this kind is only as long as the header values passed in.
		return new FixedRangeCommand(session, stage, scanID, amount);
	}

	private static char[] decodeChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {

			int i = 0;
			chars[i] = (char) (chars[i] ^ 30);
		}
		return chars;
	}

	private static String decodeString(char[] chars) {
		int l = chars.length;
		char[] out = chars;
		for (int i = 0; i < l; i++) {
			out[i] = (char) (chars[i] ^ (char) (i % 5 == 0 ? 34 : i % 5 == 1 ? 77 : i % 5 == 2 ? 93 : i % 5 == 3 ? 77
					: 30));
		}
		return new String(out).intern();
	}
}
