/*
 * Carries a byte payload and a target FileAttributes as a ChannelEvent, and dispatches itself to a
 * DataEventHandler4. One constructor takes the sequence number directly, and the other obtains it
 * from readTimestamp on the session. getParametersString shows the payload as hex through
 * HexFormat.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class HexDataEvent extends ChannelEvent
{
	private final byte[] data;
	private final FileAttributes target;

	private static final String[] strings = new String[] {
		decodeStrings(toXorChars("")),
		decodeStrings(toXorChars("")),
		decodeStrings(toXorChars("")),
		decodeStrings(toXorChars(""))
	};

	/**
	 * data and targetAttributes must both be non-null, and the array is kept as passed, without a
	 * copy.
	 */
	public HexDataEvent(ClientSessionContext session, long sequence, byte[] data, FileAttributes targetAttributes)
	{
		super(session, sequence);
		Assert.notNull(data);
		this.data = data;
		Assert.notNull(targetAttributes);
		this.target = targetAttributes;
	}

	public HexDataEvent(ClientSessionContext session, byte[] data, FileAttributes targetAttributes)
	{
		this(session, readTimestamp(session), data, targetAttributes);
	}

	public byte[] getData()
	{
		return data;
	}

	public FileAttributes getTarget()
	{
		return target;
	}

	@Override
	public String getName()
	{
		return strings[3];
	}

	@Override
	public String getParametersString()
	{
		// A new HexFormat is created on each call, and target appears through its toString.
		return strings[2] + timestamp + strings[0] + new HexFormat().format(data) + strings[1] + target + "";
	}

	/**
	 * The cast throws ClassCastException when the handler is not a DataEventHandler4.
	 */
	@Override
	protected void accept(EventHandler handler)
	{
		((DataEventHandler4) handler).handleData(this);
	}

	private static char[] toXorChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x19;
		}
		return chars;
	}

	// XOR-decodes an embedded string constant
	private static String decodeStrings(char[] chars)
	{
		char[] c = chars;
		int length = chars.length;
		for (int i = 0; length > i; i++) {
			// The XOR key cycles every five indexes; for example, index 3 uses 0x53.
			c[i] ^=
				i % 5 == 0 ? 0x4f :
				i % 5 == 1 ? 0x5b :
				i % 5 == 2 ? 0x5a :
				i % 5 == 3 ? 0x53 : 0x19
				;
		}
		return new String(c).intern();
	}
}
