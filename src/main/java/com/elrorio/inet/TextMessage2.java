/*
 * Holds a text string and a boolean flag and serializes them as length-prefixed text bytes in the
 * STATE_MESSAGE charset, followed by one flag byte. readFrom and writeTo use the same layout, so a
 * written message reads back with the same text and flag; toString shows only the text.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TextMessage2 {
    public static TextMessage2 readFrom(InputStream in) throws IOException {
        Assert.notNull(in);

        byte[] buffer = LengthPrefixedIO.readBytes(in);
        String text = new String(buffer, STATE_MESSAGE);
        // Any nonzero flag byte reads as true, while writeTo emits 1 or 0.
        boolean flag = BooleanValue.readBoolean(in);
        return new TextMessage2(text, flag);
    }

    private final String text;
    private final boolean flag;

    public TextMessage2(String text, boolean flag) {
        Assert.notNull(text);

        this.text = text;
        this.flag = flag;
    }

    public String getText() {
        return text;
    }

    public boolean getFlag() {
        return flag;
    }

    public void writeTo(OutputStream out) throws IOException {
        Assert.notNull(out);

        LengthPrefixedIO.writeBytes(text.getBytes(STATE_MESSAGE), out);
        BooleanValue.writeBoolean(flag, out);
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Names the charset used both to decode and to encode the text, so the two directions agree.
     */
    private static final String STATE_MESSAGE = xorDecode(toXorChars(""));

    private static char[] toXorChars(String s) {
        char v[] = s.toCharArray();
        if (v.length == 1) {
            v[0] ^= 47;
        }
        return v;
    }

    private static String xorDecode(char[] v) {
        for (int i = 0, l = v.length; i < l; i++) {
            v[i] ^= switch(i % 5) {
                case 0 -> 69;
                case 1 -> 124;
                case 2 -> 57;
                case 3 -> 89;
                default -> 47;
            };
        }
        return new String(v).intern();
    }

    public static int counter;
}
