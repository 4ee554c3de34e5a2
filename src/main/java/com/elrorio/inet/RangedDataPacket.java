/*
 * Abstract request event for a byte payload that carries an id, a start offset and a length. The
 * constructor rejects a negative start and a length of zero or less. getText turns the payload
 * into a string through StringTools.decode. getParametersString lists the position, text, id,
 * start and length, in that order.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public abstract class RangedDataPacket extends LimitedRequest {
    /**
     * Stored without copying; getPayload returns this same array.
     */
    private final byte[] payload;
    private final long id;
    private final long start;
    private final long length;
    private static final String[] strings = { decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")), };

    protected RangedDataPacket(ClientSessionContext clientSessionContext,
        byte[] payload1, long id1, long start1, long length1) {
        super(clientSessionContext);
        Assert.notNull(payload1);
        this.payload = payload1;
        this.id = id1;
        // Start may be 0, but length below must be at least 1; both checks use the same message
        // from the strings table.
        Assert.greaterOrEqual(start1, 0L, strings[2]);
        this.start = start1;
        Assert.greater(length1, 0L, strings[2]);
        this.length = length1;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getText() {
        // Decodes again on each call; getParametersString calls it too.
        return StringTools.decode(payload, strings[1]);
    }

    public long getId() {
        return id;
    }

    public long getStart() {
        return start;
    }

    public long getLength() {
        return length;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        String buffer = "";
        // Position comes from the superclass; each value is preceded by its own piece from the
        // strings table.
        buffer += strings[6] + position + strings[5];
        buffer += getText();
        buffer += strings[3];
        buffer += id;
        buffer += strings[7];
        buffer += start;
        buffer += strings[4];
        buffer += length;
        return buffer;
    }


    /**
     * Only a one-character input is XORed, with a fixed key.
     */
    private static char[] toXorChars(String plain) {
        char[] chars = plain.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x0e;
        }
        return chars;
    }
    /**
     * XORs each character in place, using a key chosen by its index modulo 5, and interns the
     * result.
     */
    private static String decodeString(char[] chars) {
        char[] c = chars;
        for (int i = 0, len = c.length; i < len; ++i) {
            c[i] ^= (0 == i % 5 ? 0x7e : 2 == i % 5 ? 0x11 : 3 == i % 5 ? 0x57 :
                        4 == i % 5 ? 0x0e : 1 == i % 5 ? 0x31 : 0x0e);
        }
        return new String(c).intern();
    }
}
