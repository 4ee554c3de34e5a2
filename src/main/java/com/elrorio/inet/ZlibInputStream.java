package com.elrorio.inet;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;

/**
 * An input stream that passes the data of an underlying stream through a
 * zlib stream state.
 *
 */
class ZlibInputStream extends FilterInputStream {

    /**
     * Compression state.
     */
    protected CompressionStream state = new CompressionStream();

    /**
     * Default size.
     */
    protected int bufferSize = 512;

    /**
     * Default flush mode.
     */
    protected int flush = 0;

    /**
     * Input buffer.
     */
    protected byte[] inBuffer = new byte[bufferSize];

    /**
     * For new reads.
     */
    protected byte[] singleByte = new byte[1];

    /**
     * Set by the level constructor; selects the deflate path in read.
     */
    protected boolean nowrap;

    private InputStream source = null;

    private boolean eof = false;

    private static final String[] strings = new String[] {
            decode(toChars("")), decode(toChars(""))
            ,
            decode(toChars("")), };

    /**
     * Creates a new <code>ZlibInputStream</code> over the given stream.
     *
     * @param inOut the underlying stream
     */
    public ZlibInputStream(final InputStream inOut) {
        super(inOut);
        source = inOut;
        state.inflateInit();
        nowrap = false;

        state.inBuffer = inBuffer;
        state.inOffset = 0;
        state.inAvail = 0;
    }

    /**
     * Creates a new <code>ZlibInputStream</code> over the given stream with
     * the given compression level.
     *
     * @param inOut the underlying stream
     * @param level compression level
     */
    public ZlibInputStream(final InputStream inOut, final int level) {
        super(inOut);
        source = inOut;
        state.deflateInit(level);
        nowrap = true;

        state.inBuffer = inBuffer;
        state.inOffset = 0;
        state.inAvail = 0;
    }

    /**
     * Reads the next byte of data from this input stream. The value byte is
     * returned as an int in the range 0 to 255. If no byte is available because
     * the end of the stream has been reached, the value -1 is returned.
     * <p/>
     * This method simply performs read(singleByte, 0, 1) and returns
     * singleByte[0].
     *
     * @return the next byte of data, or -1 if the end of the stream is reached
     * @exception IOException if an I/O error occurs
     */
    @Override
    public int read() throws IOException {
        if (read(singleByte, 0, 1) == -1)
            return -1;
        return (singleByte[0]) & 0xFF;
    }

    /**
     * Reads up to len bytes of data from this input stream into an array of
     * bytes. If len is zero, no bytes are read and 0 is returned.
     *
     * @param buffer the buffer into which the data is read
     * @param off the start offset in the buffer
     * @param len the maximum number of bytes to read
     * @return the total number of bytes read into the buffer, or -1 if there is
     *         no more data because the end of the stream has been reached
     *
     * @exception IOException if an I/O error occurs
     * @exception ProtocolException if the zlib stream state reports an error
     */
    @Override
    public int read(final byte[] buffer, final int off, final int len)
        throws IOException {

        final int debug = ZConstants.debugFlag;

        if (len == 0)
            return (0);
        int err;
        state.outBuffer = buffer;
        state.outOffset = off;
        state.outAvail = len;

        do {
            if ((state.inAvail == 0) && (!eof)) {
                state.inOffset = 0;
                state.inAvail = source.read(inBuffer, 0, bufferSize);
                if (state.inAvail == -1) {
                    state.inAvail = 0;
                    eof = true;
                }
            }
            if (nowrap) {
                err = state.deflate(flush);
                if (debug != 0) {
                    err = state.inflate(flush);
                }
            } else {
                err = state.inflate(flush);
            }

            if (eof && (err == -5))
                return -1;
            if (err != 0 && err != 1)
                throw new ProtocolException(
                        (nowrap ? strings[0] : strings[2])
                                + strings[1] + state.message);
            if (eof && (state.outAvail == len))
                return -1;
        } while (state.outAvail == len && err == 0);
        return len - state.outAvail;
    }

    /**
     * Skips n bytes of input from this input stream. Fewer bytes might be
     * skipped if the end of input is reached. The actual number skipped is
     * returned.
     *
     * @param n the number of bytes to be skipped.
     * @return the actual number of bytes skipped.
     * @exception IOException if an I/O error occurs.
     */
    @Override
    public long skip(final long n) throws IOException {
        int len = 512;
        if (n < len)
            len = (int) n;
        final byte[] tmp = new byte[len];
        return read(tmp);
    }

    /**
     * Returns the flush level.
     *
     * @return int the flush level
     */
    public int getFlush() {
        return flush;
    }

    /**
     * Set the current flush status.
     *
     * @param level the flush level
     */
    public void setFlush(final int level) {
        flush = level;
    }

    /**
     * Returns the total number of bytes input so far.
     */

    public long getTotalIn() {
        return state.totalIn;
    }

    /**
     * Returns the total number of bytes output so far.
     */
    public long getTotalOut() {
        return state.totalOut;
    }

    /**
     * Close this input stream.
     */
    @Override
    public void close() throws IOException {
        source.close();
    }

    /**
     * Flips the first character of a one-character string.
     *
     * @param cs the encoded string
     *
     * @return the characters of the string
     */
    private static char[] toChars(final String cs) {
        final char[] chars = cs.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 45;
        }
        return chars;
    }

    /**
     * Decodes the characters into a string.
     *
     * @param chars all characters
     *
     * @return the decoded string
     */
    private static String decode(final char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            final char[] cs = chars;
            final int idx = i;
            switch (i % 5) {
            case 0:
                cs[idx] = (char) (cs[idx] ^ 23);
                break;
            case 1:
                cs[idx] = (char) (cs[idx] ^ 70);
                break;
            case 2:
                cs[idx] = (char) (cs[idx] ^ 38);
                break;
            case 3:
                cs[idx] = (char) (cs[idx] ^ 95);
                break;
            default:
                cs[idx] = (char) (cs[idx] ^ 45);
            }
        }
        return new String(chars).intern();
    }

}
