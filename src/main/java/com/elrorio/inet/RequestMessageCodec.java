/*
 * Maps EmptyEvent commands to and from a single token on the stream. write emits the codec name,
 * and read turns a matching token back into an EmptyEvent bound to the session.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for a request that carries no parameters.
 */
public final class RequestMessageCodec implements CommandCodec {
	/**
	 * Index 0 is the name, 1 the assertion message, 2 the token argument shared by read and write,
	 * and 3 the keyword; all are decoded at class load.
	 */
	private static final String[] strings = new String[] {
			unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars("")),};

	public String getName() {
		return strings[0];
	}

	public Class getCommandClass() {
		return EmptyEvent.class;
	}

	public String getKeyword() {
		return strings[3];
	}

	public boolean isMultiline() {
		return false;
	}

	public void write(Command request,
			OutputStream output) throws IOException {
		// getClass equality accepts only EmptyEvent itself, not a subclass.
		Assert.areEqual(request.getClass(), getCommandClass(), strings[1]);
		TokenIo.writeToken(getName(), strings[2], false, false, output);
	}

	public Command read(ClientSessionContext session,
			InputStream input) throws IOException {
		// The token is consumed even when it does not match, so a null result leaves the stream
		// past it; callers must handle that null.
		String operation = TokenIo.readToken(input, false, strings[2]);
		if (!operation.equalsIgnoreCase(getName()))
			return null;
		return new EmptyEvent(session);
	}

	/**
	 * Only a one-character input is changed, by XOR with 0x69.
	 */
	private static char[] unscrambleChars(String encrypted) {
		char[] chars = encrypted.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x69;
		}
		return chars;
	}

	private static String unscrambleString(char[] encrypted) {
		for (int i = 0, k = encrypted.length; i < k; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 59;
				break;
			case 1:
				key = 39;
				break;
			case 2:
				key = 124;
				break;
			case 3:
				key = 124;
				break;
			default:
				key = 105;
				break;
			}
			encrypted[i] ^= key;
		}
		return new String(encrypted).intern();
	}
}
