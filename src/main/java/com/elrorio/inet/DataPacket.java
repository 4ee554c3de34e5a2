/*
 * Channel event that carries a raw byte payload under a request id. Handlers receive it through
 * ReplyHandler2.onReply. getParametersString renders the id and the payload as hex, using text
 * pieces from the strings table.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class DataPacket extends ChannelEvent {
    /**
     * Kept as passed in, and getData returns this same array.
     */
    private final byte[] data;
    private static final String[] strings = { decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")), };

    public DataPacket(ClientSessionContext ctx, long requestId, byte[] data) {
        super(ctx, requestId);
        Assert.notNull(data);
        this.data = data;
    }

    public DataPacket(ClientSessionContext ctx, byte[] data) {
        // Takes the id from readTimestamp(ctx) rather than from the caller.
        this(ctx, readTimestamp(ctx), data);
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String getName() {
        return strings[2];
    }

    @Override
    public String getParametersString() {
        String buffer = "";
        // Order of output: first table piece, the timestamp, second table piece, then the hex dump
        // of data.
        buffer += strings[0] + timestamp + strings[1];
        HexFormat formatter = new HexFormat();
        buffer += formatter.format(data);
        return buffer;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((ReplyHandler2) eventHandler).onReply(this);
    }

    /**
     * A one-character input gets its only character XORed with a fixed key; any other length
     * passes through unchanged.
     */
    private static char[] toXorChars(String plain) {
        char[] chars = plain.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6d;
        }
        return chars;
    }


    /**
     * XORs each character in place with a key that depends on its index modulo 5, then interns the
     * result.
     */
    private static String decodeString(char[] chars) {
        char[] c = chars;
        for (int i = 0, len = c.length; i < len; ++i) {
            c[i] ^= (4 == i % 5 ? 0x6d : 1 == i % 5 ? 0x4c : 2 == i % 5 ? 0x5f :
                        3 == i % 5 ? 0x67 : 0 == i % 5 ? 0x77 : 0x6d);
        }
        return new String(c).intern();
    }

}
