package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * SSH readers utility class
 */
public class BufferReader {

    private final DataInputStream input;

    private static final int READ_CHUNK_SIZE = 8192;

    private static final String encoding = decrypt(toXorChars(""));

    private static final String strings = decrypt(toXorChars(""));

    /**
     * Creates new reader.
     *
     * @param input input stream
     */
    public BufferReader(final InputStream input) {
        Assert.notNull(input);

        this.input = new DataInputStream(input);
    }

    /**
     * Reads a byte array prefixed with its 4 byte length from the stream.
     *
     * @return read byte array
     * @throws IOException if an I/O error occurs
     */
    public byte[] readBytes() throws IOException {
        try {
            final int length = this.input.readInt();
            if (length < 0) {
                // error in packet format
                throw new IOException(strings);
            }

            // the buffer grows only as the announced bytes actually arrive
            final byte[] chunk = new byte[Math.min(length, READ_CHUNK_SIZE)];
            final ByteArrayOutputStream b = new ByteArrayOutputStream(chunk.length);
            int remaining = length;
            while (remaining > 0) {
                final int n = Math.min(remaining, chunk.length);
                this.input.readFully(chunk, 0, n);
                b.write(chunk, 0, n);
                remaining -= n;
            }

            return b.toByteArray();

        } catch (NegativeArraySizeException e) {
            // error in packet format
            throw new IOException(strings);
        } catch (OutOfMemoryError e) {
            // error in packet format
            throw new IOException(strings);
        }
    }

    /**
     * Reads a string from the byte stream.
     *
     * @return read string value
     * @throws IOException if an I/O error occurs
     */
    public String readString() throws IOException {
        return new String(readBytes(), encoding);
    }

    /**
     * Reads a BigInteger from the byte stream.
     *
     * @return read BigInteger value
     * @throws IOException if an I/O error occurs
     */
    public BigInteger readBigInteger() throws IOException {
        return new BigInteger(readBytes());
    }


    private static char[] toXorChars(final String raw) {
        final char[] chars = raw.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 74;
        }

        return chars;
    }

    private static String decrypt(final char[] chars) {
        final char[] c = chars;
        final int i0 = c.length;

        for (int i = 0; i < i0; i++) {
            c[i] = (char) (c[i] ^ (i % 5 == 0 ? 32 : (i % 5 == 1 ? 11 : (i % 5 == 2 ? 90 : (i % 5 == 3 ? 101 : 74)))));
        }

        return new String(c).intern();
    }
}
