package com.elrorio.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class implements a java.io.OutputStream, using a Buffer object to store
 * the data internally.  The index of this OutputStream is the offset in the
 * underlying buffer
 */
public class BufferOutputStream extends OutputStream {
    private Buffer buffer;
    private int index;

    private static final String indexMessage = decodeString(seedChars(""));


    /**
     * Create a new BufferOutputStream
     *
     * @param buffer   Buffer to store internal data
     */
    public BufferOutputStream(Buffer buffer) {
        setBuffer(buffer);
    }

    /**
     * Returns a buffer that is used to store internal data
     *
     * @return Buffer used to store internal data
     */
    public Buffer getBuffer() {
        return buffer;
    }

    /**
     * Sets a buffer that is used to store internal data
     *
     * @param buffer Buffer used to store internal data
     */
    public void setBuffer(Buffer buffer) {
        Assert.notNull(buffer);
        this.buffer = buffer;
        reset();
    }

    /**
     * Returns the index of this BufferOutputStream
     *
     * @return index of this BufferOutputStream
     */
    public int getIndex() {
        return index;
    }

    /**
     * Sets the index of this BufferOutputStream
     *
     * @param index of this BufferOutputStream
     */
    public void setIndex(int index) {
        Assert.greaterOrEqual(index, 0L, indexMessage);

        this.index = index;
    }

    /**
     * Resets the index of this stream
     */
    public void reset() {
        index = 0;
    }

    /**
     * Writes the specified byte to this output stream. The general
     * contract for <code>write</code> is that one byte is written
     * to the output stream. The byte to be written is the eight
     * low-order bits of the argument <code>b</code>. The 24
     * high-order bits of <code>b</code> are ignored.
     *
     * @param      b   the <code>byte</code>.
     */
    @Override
    public void write(int b) throws IOException {
        buffer.set((byte) (b & 0xFF), index);
        index++;
    }

    /**
     * Writes len bytes from the specified byte array starting at offset
     * off to this buffer. The general contract for write(b, off, len) is
     * that some of the bytes in the array b are written to the buffer
     * as if by the write(int) method;
     *
     * @param b     the data.
     * @param off   the start offset in the data.
     * @param len   the number of bytes to write.
     * @exception IOException  if an I/O error occurs.
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        buffer.set(b, off, len, index);
        index += len;
    }

    private static String decodeString(char[] source) {
        int counter;
        int key;

        for (counter = 0; source.length > counter; counter++) {
            switch (counter % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 67;
            }

            source[counter] ^= key;
        }

        return new String(source).intern();
    }

    private static char[] seedChars(String seed) {
        char[] source = seed.toCharArray();
        if (source.length == 1) {
            source[0] = (char) (source[0] ^ 67);
        }
        return source;
    }
}
