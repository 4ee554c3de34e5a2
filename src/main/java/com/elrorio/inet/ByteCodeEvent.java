/*
 * Wraps a raw byte array received for a session as an event: the first byte is its numeric code,
 * and the remaining bytes are shown in hex as its parameters. getName and getParametersString both
 * read the same array, and accept hands the event to a CloseEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class ByteCodeEvent extends LimitedRequest {
	private final byte[] bytes;
    
    private static final String[] labels = {decodeString(xorChars("")), decodeString(xorChars(""))};

	public ByteCodeEvent(ClientSessionContext context, byte[] bytes) {
		super(context);
		this.bytes = bytes;
	}

	/**
	 * Masks with 255 so the first byte reads as 0 to 255 rather than signed; for example byte -1
	 * gives 255. An empty array makes this throw an index exception.
	 */
	public int getCode() {
		return bytes[0] & 255;
	}

	public byte[] getBytes() {
		return bytes;
	}

    @Override
    public String getName() {
        return Integer.toString(getCode());
    }
    
    @Override
    public String getParametersString() {
        // The hex dump covers only the bytes after the code byte, with their count passed through
        // the inherited limit. A one-byte array yields just the labels and the position.
        return labels[1] + position + labels[0] + (bytes.length > 1 ? HexFormat.formatData(bytes, 1, limit(bytes.length - 1)) : "");
    }

	@Override
	protected void accept(EventHandler handler) {
		((CloseEventHandler) handler).onCloseEvent(this);
	}
    
    private static char[] xorChars(final String src)
    {
        final char[] chars = src.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 34;
        return chars;
    }

    private static String decodeString(final char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            switch (i % 5)
            {
                case 0:
                    chars[i] ^= 97;
                    break;
                case 1:
                    chars[i] ^= 52;
                    break;
                case 2:
                    chars[i] ^= 120;
                    break;
                case 3:
                    chars[i] ^= 111;
                    break;
                default:
                    chars[i] ^= 34;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
