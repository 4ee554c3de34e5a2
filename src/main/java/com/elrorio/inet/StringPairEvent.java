/*
 * A Command that holds two non-null strings in fields named key and value, and dispatches itself
 * to a RequestEventHandler4. getParametersString joins those two fields with labels taken from a
 * table that toXorChars and decodeStrings build once at class load.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringPairEvent extends Command
{
	private final String key;
	private final String value;

	private static final String[] strings = new String[] {
		decodeStrings(toXorChars("")),
		decodeStrings(toXorChars("")),
		decodeStrings(toXorChars(""))
	};

	public StringPairEvent(ClientSessionContext session, String key, String value)
	{
		super(session);
		Assert.notNull(value);
		this.key = value;
		Assert.notNull(key);
		this.value = key;
	}

	public StringPairEvent(ClientSessionContext session, String value)
	{
		this(session, value, "");
	}

	public String getKey()
	{
		return key;
	}

	public String getValue()
	{
		return value;
	}

	@Override
	public String getName()
	{
		return strings[2];
	}

	@Override
	public String getParametersString()
	{
		return strings[0] + key + strings[1] + value;
	}

	/**
	 * The cast throws ClassCastException when the handler is not a RequestEventHandler4.
	 */
	@Override
	protected void accept(EventHandler handler)
	{
		((RequestEventHandler4) handler).handleRequest(this);
	}

	private static char[] toXorChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			// Only one-character input is XORed with 0x20; every other length is returned
			// unchanged.
			chars[0] ^= 0x20;
		}
		return chars;
	}

	// XOR-decodes an embedded string constant
	private static String decodeStrings(char[] chars)
	{
		char[] c = chars;
		int length = chars.length;
		for (int i = 0; length > i; i++) {
			// Each char is XORed in place with the key for its index mod 5; for example, index 3
			// uses 0x6c.
			c[i] ^=
				i % 5 == 0 ? 0x08 :
				i % 5 == 1 ? 0x3a :
				i % 5 == 2 ? 0x02 :
				i % 5 == 3 ? 0x6c : 0x20;
		}
		return new String(c).intern();
	}
}
