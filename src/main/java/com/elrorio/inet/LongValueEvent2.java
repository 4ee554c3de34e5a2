/*
 * Holds one long as a LimitedRequest and dispatches itself to a ResultHandler4. Its name and its
 * parameter labels come from a table that toXorChars and decodeStrings build at class load.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class LongValueEvent2 extends LimitedRequest
{
	private final long value;

	private static final String[] strings = new String[] {
		decodeStrings(toXorChars("")),
		decodeStrings(toXorChars("")),
		decodeStrings(toXorChars(""))
	};

	public LongValueEvent2(ClientSessionContext session, long value)
	{
		super(session);
		this.value = value;
	}

	public long getValue()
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
		// position comes from LimitedRequest, and string concatenation renders value in decimal,
		// with a leading minus sign when it is negative.
		return strings[0] + position + strings[1] + value;
	}

	@Override
	protected void accept(EventHandler handler)
	{
		((ResultHandler4) handler).handleResult(this);
	}

	private static char[] toXorChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x76;
		}
		return chars;
	}

	// XOR-decodes an embedded string constant
	private static String decodeStrings(char[] chars)
	{
		char[] c = chars;
		int length = chars.length;
		for (int i = 0; length > i; i++) {
			// Index 6 gives 6 % 5 = 1, so that char is XORed with 0x44.
			c[i] ^=
				i % 5 == 0 ? 0x5e :
				i % 5 == 1 ? 0x44 :
				i % 5 == 2 ? 0x58 :
				i % 5 == 3 ? 0x21 : 0x76;
		}
		return new String(c).intern();
	}
}
