/*
 * Treats byte arrays as records of one constant size, set at construction. A read always allocates
 * and fills exactly that many bytes. A write sends at most that many. No length goes into the
 * stream, so writer and reader must agree on the size.
 */
package com.elrorio.util.serialization.codecs;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FixedLengthDataCodec implements DataCodec<byte[]> {

    private final int length;

    public FixedLengthDataCodec(int length) {
        // Rejects zero and negative sizes.
        Assert.greater(length, 0L, encodedStrings[0]);
        this.length = length;
    }

    public FixedLengthDataCodec write(byte[] o, OutputStream stream) throws IOException {
        // With length 4, a 6-byte array writes its first 4 bytes; a 2-byte array writes only those
        // 2, so a later read would take the remaining 2 bytes from whatever follows.
        stream.write(o, 0, Math.min(length, o.length));
        return this;
    }

    public byte[] read(InputStream stream) throws IOException {
        return IOTools.read(new byte[length], stream);
    }

    @Override
    public String toString() {
        // Prefix text, the size, then a closing brace.
        return encodedStrings[1] + length + '}';
    }

    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 18;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char[] chars) {

        StringBuilder builder = new StringBuilder(chars.length);
        for (int i = 0, len = chars.length; i < len; i++) {
            char c = chars[i];
            int x = 0;

            int idx = i % 5;
            if (idx == 0) x = 54;
            if (idx == 1) x = 18;
            if (idx == 2) x = 90;
            if (idx == 3) x = 11;
            if (idx >= 4) x = 18;

            c ^= x;
            builder.append(c);
        }

        return builder.toString().intern();
    }

    private static final String[] encodedStrings = {
        decodeString(xorChars("")),
        decodeString(xorChars(""))
    };
}
