/*
 * Carries a key and a value as byte arrays, as a LimitedRequest that dispatches itself to an
 * EncodedPairEventHandler. The String constructor converts text to bytes with StringTools.encode,
 * and the String getters convert back with StringTools.decode, passing the same strings[0]
 * argument in both directions.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class EncodedPairEvent extends LimitedRequest
{
	private final byte[] keyBytes;
	private final byte[] valueBytes;

	private static final String[] strings = new String[] {
		decodeStrings(toXorChars("")),
		decodeStrings(toXorChars("")),
		decodeStrings(toXorChars("")),
		decodeStrings(toXorChars("")),
		decodeStrings(toXorChars(""))
	};

	/**
	 * Both arrays must be non-null, and they are stored as passed, so later changes by the caller
	 * show through getKeyBytes and getValueBytes.
	 */
	public EncodedPairEvent(ClientSessionContext session, byte[] keyBytes, byte[] valueBytes)
	{
		super(session);
		Assert.notNull(keyBytes);
		this.keyBytes = keyBytes;
		Assert.notNull(valueBytes);
		this.valueBytes = valueBytes;
	}

	public EncodedPairEvent(ClientSessionContext session, String key, String value)
	{
		this(session, StringTools.encode(key, strings[0]), StringTools.encode(value, strings[0]));
	}

	public byte[] getKeyBytes()
	{
		return keyBytes;
	}

	public String getKey()
	{
		// The bytes are decoded on every call, because no decoded form is kept in a field.
		return StringTools.decode(keyBytes, strings[0]);
	}

	public byte[] getValueBytes()
	{
		return valueBytes;
	}

	public String getValue()
	{
		return StringTools.decode(valueBytes, strings[0]);
	}

	@Override
	public String getName()
	{
		return strings[4];
	}

	@Override
	public String getParametersString()
	{
		// position is inherited from LimitedRequest, and the key and value are decoded again here
		// through getKey and getValue.
		return strings[3] + position + strings[2] + getKey() + strings[1] + getValue();
	}

	/**
	 * The cast throws ClassCastException when the handler is not an EncodedPairEventHandler.
	 */
	@Override
	protected void accept(EventHandler handler)
	{
		((EncodedPairEventHandler) handler).onEncodedPairEvent(this);
	}

	private static char[] toXorChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char)(chars[0] ^ 0x74);
		}
		return chars;
	}

	// XOR-decodes an embedded string constant
	private static String decodeStrings(char[] chars)
	{
		char[] c = chars;
		int length = chars.length;
		for (int i = 0; length > i; i++) {
			// The keys repeat every five chars; for example, index 4 gives 4 % 5 = 4, so the key
			// is 0x74.
			c[i] = (char)(c[i] ^ (i % 5 == 0 ? 0x72 : i % 5 == 1 ? 0x12 : i % 5 == 2 ? 0x55 : i % 5 == 3 ? 0x66 : 0x74));
		}
		return new String(c).intern();
	}
}
