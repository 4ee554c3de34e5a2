/*
 * Wraps a required byte array as a channel event for one channel. It reports a fixed name and a
 * parameter line built from the event timestamp and the hex form of the bytes, and it passes
 * itself to a SessionListener through accept. The fixed text pieces are built once, when the class
 * loads, by the two static helpers at the bottom.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * <code>BinaryCommand</code> commands transmit a single
 * argument of binary type to server.
 */
public class BinaryCommand
	extends ChannelEvent {

	/**
	 * The array is stored as given, without a copy, and getData returns that same array, so a
	 * change made by either side shows up in getParametersString.
	 */
	private final byte[] data;
	/**
	 * Index 0 is the command name; indexes 2 and 1 go before and after the timestamp in
	 * getParametersString.
	 */
	private static final String[] strings = {
			decode(toXorChars("")),
			decode(toXorChars("")),
			decode(toXorChars(""))};

	public BinaryCommand(ClientSessionContext context, long channelID, byte[] data) {
		super(context, channelID);
		Assert.notNull(data);
		this.data = data;
	}

	/**
	 * Returns command binary data.
	 *
	 * @return binary data.
	 */
	public byte[] getData() {
		return this.data;
	}

	public String getName() {
		return strings[0];
	}

	public String getParametersString() {
		return (strings[2] +
				timestamp + strings[1] +
				new HexFormat().format(this.data));
	}

	protected void accept(EventHandler handler) {
		((SessionListener)handler).handleBinaryCommand(this);
	}

	// XOR-decodes an obfuscated string constant
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		// Only a one-character input gets this extra XOR before decode; empty and longer inputs
		// pass through unchanged.
		if (chars.length == 1) {
			chars[0] ^= 0x6d;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		// Each character is XORed with a key chosen by its index modulo 5, so the same five keys
		// repeat along the string; an empty array gives an empty interned string.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 24;
					break;
				case 1:
					key = 79;
					break;
				case 2:
					key = 47;
					break;
				case 3:
					key = 84;
					break;
				default:
					key = 109;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
