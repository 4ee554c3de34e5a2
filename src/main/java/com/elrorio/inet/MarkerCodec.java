/*
 * Converts a NoArgCommand to and from a single name token through TokenIo. write checks the exact
 * message class and sends only the name. read consumes one token and returns a new NoArgCommand
 * when the token matches getName ignoring case; otherwise it returns null.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class MarkerCodec implements CommandCodec
{
	private static final String[] strings = new String[] {
		decodeStrings(toXorChars("")),
		decodeStrings(toXorChars("")),
		decodeStrings(toXorChars("")),
		decodeStrings(toXorChars(""))
	};

	public String getName()
	{
		return strings[3];
	}

	public Class getCommandClass()
	{
		return NoArgCommand.class;
	}

	public String getKeyword()
	{
		return strings[2];
	}

	public boolean isMultiline()
	{
		return true;
	}

	public void write(Command message, OutputStream out) throws IOException
	{
		// A null message throws from getClass() before the check runs, and subclasses of
		// NoArgCommand are rejected.
		Assert.areEqual(message.getClass(), getCommandClass(), strings[1]);
		TokenIo.writeToken(getName(), strings[0], false, false, out);
	}

	public Command read(ClientSessionContext context, InputStream in) throws IOException
	{
		String s = TokenIo.readToken(in, false, strings[0]);
		if (!s.equalsIgnoreCase(getName())) {
			return null;
		}
		return new NoArgCommand(context);
	}

	private static char[] toXorChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			// Only a one-character input is changed here; longer or empty input is returned
			// unchanged.
			chars[0] ^= 0x30;
		}
		return chars;
	}

	// XOR-decodes an embedded string constant
	private static String decodeStrings(char[] chars)
	{
		char[] c = chars;
		int length = chars.length;
		for (int i = 0; length > i; i++) {
			// Index 2 gives key 0x5c, and index 4 gives key 0x30.
			c[i] ^= i % 5 == 0 ? 0x2f :
				i % 5 == 1 ? 0x31 :
				i % 5 == 2 ? 0x5c :
				i % 5 == 3 ? 0x2b : 0x30
				;
		}
		return new String(c).intern();
	}
}
