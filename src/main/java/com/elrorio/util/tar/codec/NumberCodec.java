/*
 * Fixed-width numeric field codec. write formats the number through a pattern built from a
 * string-table entry and the digit width, rejects text longer than length-2 characters, and then
 * appends a space and a NUL byte. read consumes exactly length bytes, cuts at the first space or
 * NUL, and parses what precedes it as a base-8 long. findEOD and getDataLength are shared helpers
 * that subclasses can override.
 */
package com.elrorio.util.tar.codec;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.serialization.DataCodec;
import com.elrorio.util.serialization.DataWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NumberCodec implements DataCodec<Number> {

    private static final String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    /**
     * Total field width in bytes, terminator included; the constructor requires it to be above
     * zero.
     */
    protected final int length;

    public NumberCodec(int length) {
        Assert.greater(length, 0L, strings[2]);
        this.length = length;
    }

    @Override
    public DataWriter<Number> write(Number data, OutputStream out) throws IOException {
        int c = StringCodec.counter;
        // The digit width is concatenated into the pattern, so a 12-byte field puts 10 into it.
        String string = String.format(strings[4] + getDataLength() + "", data);
        // Checked before any byte is written, so an oversized value throws IOException and leaves
        // the stream untouched.
        assertLengthSupported(string);
        out.write(string.getBytes(strings[1]));
        // These two terminator bytes are the 2 that getDataLength subtracts from length.
        writeEOD(out);
        if (c != 0) { AbstractEvent.toggled = !AbstractEvent.toggled; }
        return this;
    }

    @Override
    public Number read(InputStream in) throws IOException {
        // Exactly length bytes are consumed, which keeps the stream aligned on the next field
        // whatever the value.
        byte[] buffer = new byte[length];
        IOTools.read(buffer, in);
        int offset = findEOD(buffer);
        try {
            // No terminator, or one at index 0, yields 0L without parsing; e.g. a 9-byte field
            // "0000755 \0" has its space at 7 and parses "0000755" as octal 493.
            return offset == -1 || offset == 0 ? 0L : Long.parseLong(new String(buffer, 0, offset, strings[1]), 8);
        } catch (Exception e) {
            // Decoding or NumberFormatException failures are rethrown as IOException.
            throw IOTools.ioException(e);
        }
    }

    @Override
    public String toString() {
        return strings[0] + length + '}';
    }

    protected void writeEOD(OutputStream out) throws IOException {
        out.write(' ');
        out.write(0);
    }

    /**
     * Returns the earlier of the first space and first NUL, or -1 when neither occurs; e.g. "17
     * \0" gives 2.
     */
    protected int findEOD(byte[] buffer) {
        int space = ArrayTools.index(buffer, (byte)' ');
        int zero = ArrayTools.index(buffer, (byte)0);
        return space == -1
                ? zero
                : zero == -1
                ? space
                : Math.min(space, zero);
    }

    /**
     * Width left for digits once the space and NUL are reserved.
     */
    protected long getDataLength() {
        return length - 2;
    }

    protected void assertLengthSupported(String string) throws IOException {
        if (string.length() > getDataLength()) {
            throw new IOException(String.format(strings[3], getDataLength()));
        }
    }

    /**
     * A single-character entry is first XORed with 63 before the keyed decode.
     */
    private static char[] toChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) { chars[0] ^= 63; }
        return chars;
    }

    // XOR-decodes an entry of the string table with a repeating five-value key
    private static String decode(char[] src) {
        for (int i = 0, n = src.length; i < n; i++) {
            src[i] ^= i % 5 == 0 ? 35 : i % 5 == 1 ? 108 : i % 5 == 2 ? 27 : i % 5 == 3 ? 16 : 63;
        }
        return new String(src).intern();
    }

}
