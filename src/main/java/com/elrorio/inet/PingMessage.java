/*
 * Models a ping channel message with code 82. readFrom and the constructor build it, writeTo
 * defers to ChannelMessage, and accept hands it to a ChannelRequestVisitor. toString returns a
 * string built once at class load by toCharKey and then xorDecode.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PingMessage extends ChannelMessage implements Visitable2 {

    public static final int CODE = 82;

    /**
     * Computed once during class initialisation; the array from toCharKey is XORed in place by
     * xorDecode and then interned.
     */
    private static final String text = xorDecode(toCharKey(""));

    /**
     * Builds a fresh message without reading from s; the only use of s is the Assert.notNull
     * check.
     */
    public static PingMessage readFrom(InputStream s) {
        Assert.notNull(s);
        return new PingMessage();
    }

    public PingMessage() {
        super(CODE);
    }

    @Override
    public void writeTo(OutputStream s) throws IOException {
        super.writeTo(s);
    }

    public void accept(ChannelRequestVisitor x) {
        Assert.notNull(x);
        x.visit(this);
    }

    @Override
    public String toString() {
        return text;
    }

    private static char[] toCharKey(String s) {
        char[] key = s.toCharArray();
        if (key.length == 1) {
            key[0] ^= 0x5f;
        }
        return key;
    }

    private static String xorDecode(char[] encoded) {
        final int l = encoded.length;
        char[] decoded = encoded;
        for (int i = 0; i < l; i++) {
            // The key cycles every five positions, so index 7 uses 7 % 5 = 2 and is XORed with
            // '8'.
            decoded[i] ^= (i % 5 == 0 ? 'K'
                    : (i % 5 == 1 ? 'R'
                    : (i % 5 == 2 ? '8'
                    : (i % 5 == 3 ? 'n'
                    : '_'))));
        }
        return new String(decoded).intern();
    }

}
