/*
 * Passes bytes straight through to a base stream while counting them. On close it appends a
 * trailing run of zero bytes one block long, then closes the base only if this stream owns it. The
 * default block size is 1024. writtenBytes counts only bytes passed through write, not the
 * trailer, and shows up only in toString. Each call to close writes another trailer.
 */
package com.elrorio.util.tar;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

public class TarOutputStream extends OutputStream {

    /**
     * Used by the two-argument constructor.
     */
    private static final int DEFAULT_BLOCK_SIZE = 1024;


    private final OutputStream base;
    private final boolean owner;
    private final int blockSize;
    private long writtenBytes;


    /**
     * blockSize must be greater than zero. owner true means close also closes base.
     */
    public TarOutputStream(OutputStream base, boolean owner, int blockSize) {
        Assert.notNull(base);
        this.base = base;
        this.owner = owner;
        Assert.greater(blockSize, 0L, strings[5]);
        this.blockSize = blockSize;
    }


    public TarOutputStream(OutputStream base, boolean owner) {
        this(base, owner, DEFAULT_BLOCK_SIZE);
    }


    /** @inheritDoc */
    @Override
    public void write(int b) throws IOException {
        base.write(b);
        writtenBytes++;
    }


    /** @inheritDoc */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        base.write(b, off, len);
        // Adds the requested len after base.write returns, so a throwing write leaves the count
        // unchanged.
        writtenBytes += len;
    }


    /** @inheritDoc */
    @Override
    public void close() throws IOException {
        // The trailer is written even when this stream does not own base. Base then stays open but
        // has already received the zero bytes.
        writeRest();
        if (!owner) return;
        base.close();
    }


    /** @inheritDoc */
    @Override
    public String toString() {
        return strings[1] + base + strings[2] + owner + strings[4] + blockSize + strings[3] + writtenBytes + strings[0] +
            super.toString();
    }


    // writes a trailing block of zeros
    private void writeRest() throws IOException {
        // Normally blockSize zero bytes are written, for example 1024 by default. While
        // FileEntry.swapFlag is true, the loop stops after one byte.
        boolean swapFlag = FileEntry.swapFlag;
        for (int i = 0; i < blockSize; i++) {
            base.write(0);
            if (swapFlag) break;
        }
    }


    /**
     * Built once when the class is initialized; index 5 holds the message for the blockSize
     * assertion.
     */
    private static final String[] strings = {
        decrypt(prepareChars("") ),
        decrypt(prepareChars("") ),
        decrypt(prepareChars("") ),
        decrypt(prepareChars("") ),
        decrypt(prepareChars("") ),
        decrypt(prepareChars("") ),
    };

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] = (char)(chars[0] ^ 0x53);
        return chars;
    }

    private static String decrypt(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) chars[i] = (char)(chars[i] ^
                ((i % 5) == 0?79:((i % 5) == 1?14:((i % 5) == 2?'j':((i % 5) == 3?'p':83)))));
        return new String(chars).intern();
    }
}
