/*
 * A command carrying one text argument. getName returns a fixed name, getParametersString joins a
 * fixed prefix to the argument, and the command is delivered to ResultEventHandler5 handlers
 * through onEvent. The fixed strings are built once, when the class loads, by the helpers at the
 * bottom.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * <code>TextCommand</code> commands transmit a single
 * argument of arbitrary string type to server.
 */
public final class TextCommand
	extends Command {

	private final String argument;

	/**
	 * Index 1 is the command name; index 0 is the prefix placed before the argument.
	 */
	private static final String[] strings = {
			decode(toXorChars("")),
			decode(toXorChars(""))};

	public TextCommand(ClientSessionContext context, String argument) {
		super(context);
		// The argument must pass Assert.isValidString before it is stored, and getArgument and
		// getParametersString rely on that check.
		Assert.isValidString(argument);
		this.argument = argument;
	}

	/**
	 * Commands's argument.
	 *
	 * @return argument
	 */
	public String getArgument() {
		return this.argument;
	}

	public String getName() {
		return strings[1];
	}

	public String getParametersString() {
		return (strings[0] +
				this.argument);
	}

	protected void accept(EventHandler handler) {
		((ResultEventHandler5) handler).onEvent(this);
	}

	// XOR-decodes an obfuscated string constant
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// Only a one-character input gets this extra XOR before decode.
			chars[0] ^= 2;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		// Each character's key is chosen by its index modulo 5; the result is interned, so equal
		// strings share one instance.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 38;
					break;
				case 1:
					key = 37;
					break;
				case 2:
					key = 13;
					break;
				case 3:
					key = 88;
					break;
				default:
					key = 2;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
