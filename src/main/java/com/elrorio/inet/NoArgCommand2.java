/*
 * A command with a fixed name and an empty parameter string, delivered to S3Listener handlers
 * through onEvent. The name is built once, when the class loads, by the two static helpers at the
 * bottom, which XOR each character with a key that repeats with index modulo 5.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.event.EventHandler;

/**
 * <code>NoArgCommand</code> transmits a no-argument command to server.
 *
 * @see NoArgCommandType
 */
public final class NoArgCommand2
	extends Command {

	/**
	 * Despite the plural name, this holds the single command name that getName returns.
	 */
	private static final String strings = decode(toXorChars(""));

	public NoArgCommand2(ClientSessionContext context) {
		super(context);
	}

	public String getName() {
		return strings;
	}

	public String getParametersString() {
		return ("");
	}

	protected void accept(EventHandler handler) {
		((S3Listener)handler).onEvent(this);
	}

	// XOR-decodes an obfuscated string constant
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x22;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 124;
					break;
				case 1:
					key = 93;
					break;
				case 2:
					key = 94;
					break;
				case 3:
					key = 75;
					break;
				default:
					key = 34;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
