/*
 * Encodes byte arrays of any size as a four-byte big-endian length followed by the raw bytes. A
 * read decodes the length first. It rejects values below zero or above the configured maximum
 * before allocating anything, then fills an array of exactly that size from the stream. The
 * maximum applies only to reading; write sends whatever array it is given.
 */
package com.elrorio.util.serialization.codecs;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.serialization.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ArbitraryLengthDataCodec implements DataCodec<byte[]> {

    /**
     * Inclusive upper bound on a decoded length; the constructor requires it to be positive.
     */
    private final int maxLength;

    /**
     * Constructed with false, so the length prefix is big-endian.
     */
    private final Int32Codec lengthCodec;

    public ArbitraryLengthDataCodec(int maxLength) {
        super();
        boolean toggle = Int32Codec.toggleState;
        Assert.greater(maxLength, 0L, encodedStrings[0]);
        this.maxLength = maxLength;
        lengthCodec = new Int32Codec(false);
        if (AbstractEvent.toggled) {
            Int32Codec.toggleState = !toggle;
        }
    }

    public ArbitraryLengthDataCodec() {
        // With Integer.MAX_VALUE any non-negative decoded length passes the check.
        this(Integer.MAX_VALUE);
    }

    public ArbitraryLengthDataCodec write(byte[] o, OutputStream stream) throws IOException {
        // The prefix must come before the payload so that read can size its buffer; a null array
        // throws NullPointerException before anything is written.
        lengthCodec.write(o.length, stream);
        stream.write(o);
        return this;
    }

    public byte[] read(InputStream stream) throws IOException {
        int length = lengthCodec.read(stream);
        // Checked before allocation so a corrupt prefix cannot request a negative or oversized
        // array; for example, with maxLength 16 a prefix of 20 throws here.
        assertLengthValid(length);
        return IOTools.read(new byte[length], stream);
    }

    private void assertLengthValid(int length) throws IOException {
        if (length < 0 || length > maxLength) {
            throw new IOException(encodedStrings[1] + length);
        }
    }

    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 77;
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
            if (idx == 0) x = 68;
            if (idx == 1) x = 1;
            if (idx == 2) x = 122;
            if (idx == 3) x = 123;
            if (idx >= 4) x = 77;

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
