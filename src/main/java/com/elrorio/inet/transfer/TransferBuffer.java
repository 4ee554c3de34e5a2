package com.elrorio.inet.transfer;

import com.elrorio.util.Assert;

/**
 * Abstract base class for transfer buffer implementations.
 */
public abstract class TransferBuffer implements Transfer {

    protected long bufferSize;
    protected int blockSize;

    private static final String[] messages = {decode(toChars("")), decode(toChars(""))};


    /**
     * Constructs the buffer with the specified buffer and block sizes.
     *
     * @param aBufferSize buffer size
     * @param aBlockSize block size
     */
    protected TransferBuffer(long aBufferSize, int aBlockSize) {
        Assert.greaterOrEqual(aBufferSize, 0L, messages[1]);
        bufferSize = aBufferSize;
        Assert.greaterOrEqual(aBlockSize, 0L, messages[0]);
        blockSize = aBlockSize;
    }


    /**
     * Constructs the object with default buffer and block sizes
     * (128KB and 32KB respectively).
     */
    protected TransferBuffer() {
        this(DEFAULT_BUFFER_SIZE, DEFAULT_BLOCK_SIZE);
    }


    public long getBufferSize() {
        return bufferSize;
    }


    public int getBlockSize() {
        return blockSize;
    }

    private static char[] toChars(String aString) {
        final char[] chars = aString.toCharArray();
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 89);
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 89;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
