/*
 * A ranged data packet with a fixed keyword. The keyword text and its encoded bytes are computed
 * once, when the class loads. Each instance passes those same bytes to RangedDataPacket, together
 * with its channel and first and last byte positions, and is delivered to a RangeCommandHandler as
 * a data packet.
 */
package com.elrorio.inet;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * Ranged data packet sent with a fixed keyword.
 */
public final class FixedRangeCommand
	extends RangedDataPacket {

	public static final String keyword = decode(toXorChars(""));
	/**
	 * This relies on keyword being declared above it, since static fields are initialized in
	 * source order and keyword must already be set when it is encoded here.
	 */
	public static final byte[] keywordBytes = StringTools.encode(keyword,
		decode(toXorChars("")));

	public FixedRangeCommand(ClientSessionContext context, long channelID, long firstByte, long lastByte)
	{
		super(context, keywordBytes, channelID, firstByte, lastByte);
	}

	protected void accept(EventHandler handler) {
		((RangeCommandHandler) handler).onDataPacket(this);
	}

	// XOR-decodes an obfuscated string constant
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// Only a one-character input gets this extra XOR; decode then applies the keys that
			// repeat with index modulo 5.
			chars[0] ^= 0x34;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 43;
					break;
				case 1:
					key = 111;
					break;
				case 2:
					key = 71;
					break;
				case 3:
					key = 77;
					break;
				default:
					key = 52;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
