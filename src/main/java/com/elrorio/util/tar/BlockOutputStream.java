package com.elrorio.util.tar;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes tar block to stream, filling the block with 0 if the block is larger that it is filled
 * by data.
 */
public class BlockOutputStream extends OutputStream {

    private final OutputStream base;
    private final boolean owner;
    private final int blockSize;
    private long writtenBytes;


    /**
     * Constructs block output stream.
     *
     * @param base output stream
     * @param owner shows if stream should close passed in stream with it's own close
     * @param blockSize block size
     */
    public BlockOutputStream(OutputStream base, boolean owner, int blockSize) {
        Assert.notNull(base);
        this.base = base;
        this.owner = owner;
        Assert.greater(blockSize, 0L, strings[0]);
        this.blockSize = blockSize;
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
        writtenBytes += len;
    }

    /** @inheritDoc */
    @Override
    public void close() throws IOException {
        writeRest();
        if (!owner) return;
        base.close();
    }

    /** @inheritDoc */
    @Override
    public String toString() {
        return strings[5] + base + strings[2] + owner + strings[1] + blockSize + strings[4] + writtenBytes + strings[3] +
            super.toString();
    }


    private void writeRest() throws IOException {
        boolean swapFlag = FileEntry.swapFlag;
        if (writtenBytes == 0L) return;
        long bytesLeft = (writtenBytes + blockSize - 1) / blockSize * blockSize - writtenBytes;
        for (int i = 0; i < bytesLeft; i++) {
            base.write(0);
            if (swapFlag) break;
        }
    }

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
        if (chars.length == 1) chars[0] = (char)(chars[0] ^ 0x70);
        return chars;
    }

    private static String decrypt(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) chars[i] = (char)(chars[i] ^
                ((i % 5) == 0?'m':((i % 5) == 1?'-':((i % 5) == 2?'\n':((i % 5) == 3?'x':112)))));
        return new String(chars).intern();
    }
}
