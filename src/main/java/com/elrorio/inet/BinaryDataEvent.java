/*
 * Channel event that carries a prefix, a declared data length and a payload. The constructor
 * rejects a null array or a negative length, getParametersString builds a hex summary with a
 * limited payload dump, and the event is sent to an ErrorEventHandler. The four-argument
 * constructor gets its channel id from readTimestamp on the context and then passes everything to
 * the full constructor.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class BinaryDataEvent extends ChannelEvent
{
    private final byte[] prefix;
    private final long dataLength;
    private final byte[] payload;

    private static final String[] strings = new String[] {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    public BinaryDataEvent(ClientSessionContext context, long localChannelId, byte[] prefix, long dataLength, byte[] payload)
    {
        super(context, localChannelId);
        Assert.notNull(prefix);
        this.prefix = prefix;
        // Zero is allowed and negatives fail; dataLength is never checked against payload.length,
        // so the two can differ.
        Assert.greaterOrEqual(dataLength, 0L, strings[7]);
        this.dataLength = dataLength;
        Assert.notNull(payload);
        this.payload = payload;
    }

    public BinaryDataEvent(ClientSessionContext context, byte[] prefix, long dataLength, byte[] payload)
    {
        // readTimestamp(context) is computed before delegation and becomes the localChannelId
        // argument.
        this(context, readTimestamp(context), prefix, dataLength, payload);
    }

    public byte[] getPrefix()
    {
        return prefix;
    }

    public long getDataLength()
    {
        return dataLength;
    }

    public byte[] getPayload()
    {
        return payload;
    }

    @Override
    public String getName()
    {
        return strings[0];
    }

    @Override
    public String getParametersString()
    {
        // The text gives the full payload.length, but only the first clamp(payload.length) bytes
        // are hex-dumped; timestamp and clamp are inherited.
        return strings[3] + timestamp + strings[2] + HexFormat.formatData(prefix) + strings[1] + dataLength + strings[4] + payload.length + strings[5] + HexFormat.formatData(payload, 0, clamp(payload.length)) + strings[6];
    }

    /**
     * The cast means any handler that is not an ErrorEventHandler throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler)
    {
        ((ErrorEventHandler)handler).onErrorEvent(this);
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char ac[])
    {
        for(int k = 0, l = ac.length; k < l; k++)
        {
            int j;
            // Position k takes the key for k % 5; for example position 3 uses 119 and position 4
            // uses 29.
            switch(k % 5)
            {
            case 0: // '\0'
                j = 106;
                break;

            case 1: // '\001'
                j = 105;
                break;

            case 2: // '\002'
                j = 23;
                break;

            case 3: // '\003'
                j = 119;
                break;

            default:
                j = 29;
                break;
            }
            ac[k] = (char)(ac[k] ^ j);
        }

        return (new String(ac)).intern();
    }

    private static char[] toChars(String s)
    {
        char ac[] = s.toCharArray();
        // 0x1d is 29, the same key decode uses at positions where k % 5 is 4.
        if(ac.length == 1)
        {
            ac[0] = (char)(ac[0] ^ 0x1d);
        }
        return ac;
    }
}
