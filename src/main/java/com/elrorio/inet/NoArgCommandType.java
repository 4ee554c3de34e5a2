package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NoArgCommandType
		implements CommandCodec {

	private static final String[] strings = {
			decode(toXorChars("")),
			decode(toXorChars("")),
			decode(toXorChars("")),
			decode(toXorChars(""))};

	/**
	 * Returns the keyword of this command type.
	 *
	 * @return command keyword
	 */
	public String getName() {
		return strings[2];
	}

	/**
	 * Returns the class of the commands this type implements.
	 *
	 * @return command class
	 */
	public Class getCommandClass() {
		return NoArgCommand2.class;
	}

	/**
	 * Returns a name for this type.
	 *
	 * @return type name
	 */
	public String getKeyword() {
		return strings[1];
	}

	/**
	 * Returns whether or not this command type is enabled.
	 *
	 * @return true if enabled, otherwise false
	 */
	public boolean isMultiline() {
		return true;
	}

	/**
	 * Writes the representation of the specified command.
	 *
	 * @param command a command
	 * @param out     output stream to write to
	 * @throws IOException if an error occurs while writing to the stream
	 */
	public void write(final Command command, final OutputStream out)
			throws IOException {
		Assert.areEqual(command.getClass(), this.getCommandClass(),
				strings[3]);
		TokenIo.writeToken(this.getName(), strings[0], false, false,
				out);
	}

	/**
	 * Reads a command from the specified stream.
	 * If stream does not contain matching command, returns <code>null</code>.
	 *
	 * @param context event context
	 * @param in      input stream to read from
	 * @return a command, or <code>null</code>
	 * @throws IOException if an error occurs while reading from the stream
	 */
	public Command read(final ClientSessionContext context, final InputStream in)
			throws IOException {
		String token = TokenIo.readToken(in, false, strings[0]);

		if (!token.equalsIgnoreCase(this.getName())) {
			return null;
		} else {
			return new NoArgCommand2(context);
		}
	}

	// XOR-decodes an obfuscated string constant
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x23;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 89;
					break;
				case 1:
					key = 33;
					break;
				case 2:
					key = 57;
					break;
				case 3:
					key = 60;
					break;
				default:
					key = 35;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
