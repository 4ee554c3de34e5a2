/*
 * Request event that carries a token list as bytes, plus a boolean flag. Handlers receive it
 * through StatusListener2.onStatusChange. Both constructors end up storing bytes; the string-array
 * form joins its entries with TokenList.joinToBytes.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ListPacket extends LimitedRequest {
    /**
     * Stored as given and returned directly by getData.
     */
    private final byte[] data;
    private final boolean flag;
    private static final String[] strings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")), };

    public ListPacket(ClientSessionContext ctx, byte[] data, boolean flag) {
        super(ctx);
        Assert.notNull(data);
        this.data = data;
        this.flag = flag;
    }

    public ListPacket(ClientSessionContext ctx, String[] entries,
            boolean flag) {
        // The entries are turned into bytes once here; getStrings splits them again with
        // TokenList.splitText on each call.
        this(ctx, TokenList.joinToBytes(entries), flag);
    }

    public byte[] getData() {
        return data;
    }

    public String[] getStrings() {
        // Recomputed from data on every call rather than kept as a field.
        return TokenList.splitText(data);
    }

    public boolean getFlag() {
        return flag;
    }

    @Override
    public String getName() {
        return strings[3];
    }

    @Override
    public String getParametersString() {
        String buffer = "";
        // Output order is the inherited position, the decoded text of data, then the flag, with
        // pieces from the strings table in between.
        buffer += strings[2] + position + strings[1];
        buffer += TokenList.decodeText(data);
        buffer += strings[0] + flag;
        return buffer;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((StatusListener2) eventHandler).onStatusChange(this);
    }


    /**
     * Only a one-character input is changed, by XOR with a fixed key.
     */
    private static char[] toXorChars(String plain) {
        char[] chars = plain.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x46;
        }
        return chars;
    }


    /**
     * XOR key per character is chosen by its index modulo 5; the result is interned.
     */
    private static String decodeString(char[] chars) {
        char[] c = chars;
        for (int i = 0, len = c.length; i < len; ++i) {
            c[i] ^= (4 == i % 5 ? 0x46 : 1 == i % 5 ? 0x6e : 2 == i % 5 ? 0x2b :
                        3 == i % 5 ? 0x2f : 0 == i % 5 ? 0x34 : 0x46);
        }
        return new String(c).intern();
    }

}
