package com.elrorio.util;

import java.io.InputStream;

/**
 * Reads the data of a {@link Buffer} from its start; {@link #reset()} starts again.
 */
public class BufferInputStream extends InputStream {

    private final Buffer buffer;
    private int index;

    public BufferInputStream(Buffer buffer) {
        Assert.notNull(buffer);
        this.buffer = buffer;
    }

    public int read() {
        return index < buffer.getLength() ? buffer.getBuffer()[index++] & 0xFF : -1;
    }

    public int read(byte[] bytes, int offset, int count) {
        Assert.isValidArray(bytes, offset, count);
        int available = available();
        if (available == 0) {
            return count == 0 ? 0 : -1;
        }
        count = Math.min(count, available);
        System.arraycopy(buffer.getBuffer(), index, bytes, offset, count);
        index += count;
        return count;
    }

    public int available() {
        return Math.max(0, buffer.getLength() - index);
    }

    public synchronized void reset() {
        index = 0;
    }

}
