/*
 * Wraps a byte array from a session as an event that can be turned into a signed BigInteger, shown
 * as a position and a hex dump, and sent to a ProgressEventHandler; its name and label come from a
 * static table that toChars and decode fill once when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

import java.math.BigInteger;

public final class BigIntegerEvent extends LimitedRequest
{
    /**
     * Kept as given with no copy, and getBytes returns the same array, so callers share it with
     * this event.
     */
    private final byte[] bytes;

    private static final String[] strings = new String[] {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    public BigIntegerEvent(ClientSessionContext context, byte[] bytes)
    {
        super(context);
        Assert.notNull(bytes);
        this.bytes = bytes;
    }

    public byte[] getBytes()
    {
        return bytes;
    }

    public BigInteger toBigInteger()
    {
        // Reads the bytes as big-endian two's complement, so a first byte of 0x80 or above gives a
        // negative value; an empty array makes BigInteger throw NumberFormatException.
        return new BigInteger(bytes);
    }

    @Override
    public String getName()
    {
        return strings[2];
    }

    @Override
    public String getParametersString()
    {
        // position is inherited from LimitedRequest; a new HexFormat is made on each call.
        return strings[1] + position + strings[0] + new HexFormat().format(bytes);
    }

    /**
     * The cast means a handler that is not a ProgressEventHandler throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler)
    {
        ((ProgressEventHandler) eventHandler).handle(this);
    }

    private static char[] toChars(String s)
    {
        char ac[] = s.toCharArray();
        // Only one-char inputs get this extra XOR; 0x45 is the same key decode uses at positions
        // 4, 9, 14 and so on.
        if(ac.length == 1)
        {
            ac[0] = (char)(ac[0] ^ 0x45);
        }
        return ac;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char ac[])
    {
        for(int k = 0, l = ac.length; k < l; k++)
        {
            int j;
            // Keys repeat every five chars: position k takes the case for k % 5, so position 7
            // uses 118.
            switch(k % 5)
            {
            case 0: // '\0'
                j = 63;
                break;

            case 1: // '\001'
                j = 6;
                break;

            case 2: // '\002'
                j = 118;
                break;

            case 3: // '\003'
                j = 120;
                break;

            default:
                j = 69;
                break;
            }
            ac[k] = (char)(ac[k] ^ j);
        }

        return (new String(ac)).intern();
    }
}
