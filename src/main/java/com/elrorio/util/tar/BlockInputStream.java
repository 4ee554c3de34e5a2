package com.elrorio.util.tar;

import com.elrorio.util.Assert;
import com.elrorio.util.serialization.LimitedInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream that skips from current position in input stream to the start position of next block
 * after it is closed.
 */
public class BlockInputStream extends LimitedInputStream {

    private final int blockSize;


    /**
     * Constructs block input stream.
     *
     * @param in input stream to read from
     * @param limit read limit
     * @param owner shows if stream should close passed in stream with it's own close
     * @param blockSize block size
     */
    public BlockInputStream(InputStream in, long limit, boolean owner, int blockSize) {
        super(in, limit, owner);
        Assert.greater(blockSize, 0L, strings[2]);
        this.blockSize = blockSize;
    }


    /** @inheritDoc */
    @Override
    public void close() throws IOException {
        readRest();
        if (!owner) return;
        base.close();
    }

    /** @inheritDoc */
    @Override
    public String toString() {
        return strings[0] + blockSize + strings[1] + super.toString();
    }


    private void readRest() throws IOException {
        if (limit.getValue() == 0L) return;
        long bytesLeft = (limit.getValue() + blockSize - 1) / blockSize * blockSize - limit.getCounter();
        base.skip(bytesLeft);
    }
    

    private static final String[] strings = {
        decrypt(prepareChars("") ),
        decrypt(prepareChars("") ),
        decrypt(prepareChars("") ),
    };

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] = (char)(chars[0] ^ 0x30);
        return chars;
    }

    private static String decrypt(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) chars[i] = (char)(chars[i] ^
                ((i % 5) == 0?'~':((i % 5) == 1?'a':((i % 5) == 2?'`':((i % 5) == 3?'g':48)))));
        return new String(chars).intern();
    }
}
