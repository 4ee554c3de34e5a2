/*
 * Converts a ParameterizedEvent to and from two TokenIo tokens: the codec name, then the event's
 * parameter text. read returns null when the first token does not match getName ignoring case.
 * Otherwise it reads the parameter token and wraps it in a new ParameterizedEvent for the session.
 * Both methods pass strings[0] to TokenIo.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SingleStringCodec implements CommandCodec
{
	private static final String[] strings = new String[] {
		decodeStrings(toXorChars("")),
		decodeStrings(toXorChars("")),
		decodeStrings(toXorChars(""))
	};

	public String getName()
	{
		return strings[2];
	}

	public Class getCommandClass()
	{
		return ParameterizedEvent.class;
	}

	public String getKeyword()
	{
		return strings[1];
	}

	public boolean isMultiline()
	{
		return true;
	}

	public void write(Command message, OutputStream out) throws IOException
	{
		// The cast throws ClassCastException for any other Command type.
		ParameterizedEvent pe = (ParameterizedEvent) message;
		TokenIo.writeToken(getName(), strings[0], false, false, out);
		TokenIo.writeToken(pe.getParameter(), strings[0], false, true, out);
	}

	public Command read(ClientSessionContext context, InputStream in) throws IOException
	{
		String s = TokenIo.readToken(in, false, strings[0]);
		// On a mismatch, the parameter token is left unread in the stream.
		if (!s.equalsIgnoreCase(getName())) {
			return null;
		}
		String p = TokenIo.readToken(in, true, strings[0]);
		return new ParameterizedEvent(context, p);
	}

	private static char[] toXorChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			// Only a one-character literal is XORed with 0x6f before decoding.
			chars[0] ^= 0x6f;
		}
		return chars;
	}

	// XOR-decodes an embedded string constant
	private static String decodeStrings(char[] chars)
	{
		char[] c = chars;
		int length = chars.length;
		for (int i = 0; length > i; i++) {
			// Index 9 gives 9 % 5 = 4, so that char is XORed with 0x6f.
			c[i] ^= i % 5 == 0 ? 0x3f :
				i % 5 == 1 ? 0x42 :
				i % 5 == 2 ? 0x57 :
				i % 5 == 3 ? 0x22 : 0x6f
				;
		}
		return new String(c).intern();
	}
}
