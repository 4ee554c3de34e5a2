/*
 * Event carrying a data block with a start and an end offset, delivered to a PacketListener3.
 * getParametersString interleaves position, start, end, the data length and a hex dump with seven
 * fixed labels. The labels are chosen by index, not in array order.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class RangeDataEvent extends LimitedRequest {
	public static final long VERSION = 1;

	private final long start;
	private final long end;
	private final byte[] data;
    
    private static final String[] labels = {decodeString(xorChars("")), 
            decodeString(xorChars("")), 
            decodeString(xorChars("")), 
            decodeString(xorChars("")), 
            decodeString(xorChars("")), 
            decodeString(xorChars("")), 
            decodeString(xorChars(""))};

	public RangeDataEvent(ClientSessionContext context, long start, long end,
		byte[] data) {
		super(context);
		this.start = start;
		this.end = end;
		// Start and end are stored without being checked against each other or against
		// data.length. Only data must be non-null.
		Assert.notNull(data);
		this.data = data;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}

	public byte[] getData() {
		return data;
	}

    @Override
    public String getName() {
        return labels[0];
    }

    @Override
    public String getParametersString() {
        // The labels are used in the order 3, 6, 2, 1, 5, 4, with 0 kept for getName. The hex dump
        // length goes through the inherited limit, while the reported length stays the full array
        // size.
        return  labels[3] + 
                position + 
                labels[6] +
                start + 
                labels[2] + 
                end + 
                labels[1] + 
                data.length + 
                labels[5] + 
                HexFormat.formatData(data, 0, limit(data.length)) + 
                labels[4];
    }
    
	@Override
	protected void accept(EventHandler handler) {
		((PacketListener3) handler).onPacket(this);
	}
    
    private static char[] xorChars(final String src)
    {
        final char[] chars = src.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 40;
        return chars;
    }

    /**
     * The five keys repeat every five characters, and the default case covers index modulo 5 equal
     * to 4.
     */
    private static String decodeString(final char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            switch (i % 5)
            {
                case 0:
                    chars[i] ^= 120;
                    break;
                case 1:
                    chars[i] ^= 98;
                    break;
                case 2:
                    chars[i] ^= 100;
                    break;
                case 3:
                    chars[i] ^= 126;
                    break;
                default:
                    chars[i] ^= 40;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
