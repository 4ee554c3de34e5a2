package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * Channel event carrying a block of payload bytes, delivered to a PayloadEventHandler. Its
 * parameter text joins the timestamp, the full byte count and a hex dump cut by clamp, separated
 * by fixed labels.
 */
public class DataBlockEvent extends ChannelEvent {
	private final byte[] data;
    
    private static final String[] labels = {decodeString(xorChars("")), 
            decodeString(xorChars("")), 
            decodeString(xorChars("")), 
            decodeString(xorChars("")), 
            decodeString(xorChars(""))};

	public DataBlockEvent(ClientSessionContext context, long serverChannelId,
		byte[] data) {
		super(context, serverChannelId);
		// Checked here because getParametersString reads data.length and would fail on null.
		Assert.notNull(data);
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}

    @Override
    public String getName() {
        return labels[4];
    }

    @Override
    public String getParametersString() {
        // The printed length is the whole array even when clamp shortens the hex dump, so a large
        // block still reports its true size.
        return labels[3] + timestamp + labels[1] + data.length + labels[2]  + HexFormat.formatData(data, 0, clamp(data.length)) + labels[0];
    }
    
	@Override
	protected void accept(EventHandler handler) {
		((PayloadEventHandler) handler).onPayload(this);
	}
    
    private static char[] xorChars(final String src)
    {
        final char[] chars = src.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 79;
        return chars;
    }

    /**
     * Restores a label by XOR-ing each character with one of five keys, chosen by its index modulo
     * 5, then interns the result.
     */
    private static String decodeString(final char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            switch (i % 5)
            {
                case 0:
                    chars[i] ^= 25;
                    break;
                case 1:
                    chars[i] ^= 125;
                    break;
                case 2:
                    chars[i] ^= 122;
                    break;
                case 3:
                    chars[i] ^= 42;
                    break;
                default:
                    chars[i] ^= 79;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
