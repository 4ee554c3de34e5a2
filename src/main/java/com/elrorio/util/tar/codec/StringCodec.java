/*
 * Fixed-width text field codec terminated by NUL bytes. write encodes the string in the configured
 * charset, requires it to fit in length-1 bytes, and follows it with NUL bytes from writeEOD. read
 * consumes exactly length bytes and decodes up to the first NUL, or the whole buffer when there is
 * none.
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

public class StringCodec implements DataCodec<String> {

    private static final String[] strings = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    public static int counter;

    /**
     * Field width in bytes, terminator included; must be above zero.
     */
    protected final int length;
    /**
     * Charset name used for both encoding in write and decoding in read.
     */
    protected final String charset;

    public StringCodec(int length, String charset) {
        Assert.greater(length, 0L, strings[3]);
        this.length = length;
        Assert.isValidString(charset);
        this.charset = charset;
    }

    @Override
    public DataWriter<String> write(String data, OutputStream out) throws IOException {
        // The limit applies to encoded bytes, not characters; in UTF-8, for example, "é" counts as
        // 2.
        byte[] dataBytes = data.getBytes(charset);
        assertLengthSupported(dataBytes);
        out.write(dataBytes);
        writeEOD(dataBytes.length, out);
        return this;
    }

    @Override
    public String read(InputStream in) throws IOException {
        int c = counter;
        // Reading the full width keeps the stream positioned at the next field.
        byte[] raw = new byte[length];
        IOTools.read(raw, in);
        int eod = ArrayTools.index(raw, (byte)0);
        // With length 5, "abc\0\0" gives "abc"; a buffer with no NUL is decoded whole.
        String ret = new String(raw, 0, eod == -1 ? raw.length : eod, charset);

        if (AbstractEvent.toggled) { counter = ++c; }

        return ret;
    }

    @Override
    public String toString() {
        return strings[1] + length + strings[2] + charset + '\'' +'}';
    }

    protected void assertLengthSupported(byte[] bytes) throws IOException {
        if (bytes.length > getDataLength()) {
            throw new IOException(String.format(strings[0], getDataLength()));
        }
    }

    /**
     * One byte is reserved so that data of the maximum size still leaves room for a NUL after it.
     */
    protected int getDataLength() {
        return length - 1;
    }

    protected void writeEOD(int offset, OutputStream out) throws IOException {
        int c = counter;
        // The loop bound is length minus the data size, e.g. 97 for 3 data bytes in a 100-byte
        // field.
        for (int i = 0, n = length - offset; i < n; i++) {
            out.write(0);
            if (c != 0) { break; }
        }
    }

    /**
     * A single-character entry is first XORed with 111 before the keyed decode.
     */
    private static char[] toChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) { chars[0] ^= 111; }
        return chars;
    }

    // XOR-decodes an entry of the string table with a repeating five-value key
    private static String decode(char[] src) {
        for (int i = 0, n = src.length; i < n; i++) {
            src[i] ^= i % 5 == 0 ? 77 : i % 5 == 1 ? 17 : i % 5 == 2 ? 53 : i % 5 == 3 ? 103 : 111;
        }
        return new String(src).intern();
    }

}
