/*
 * Caps how many bytes can be read from a wrapped stream. A Limit built from the capacity is
 * checked before each read and advanced by the bytes returned; once it reports exceeded, every
 * read returns -1. The owner flag decides whether closing this stream also closes the wrapped one.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.Assert;
import com.elrorio.util.Limit;

import java.io.IOException;
import java.io.InputStream;

public class LimitedInputStream extends InputStream {

    // Variables
    protected final InputStream base;
    protected final Limit limit;
    protected final boolean owner;

    // Constructor
    public LimitedInputStream(InputStream base, long capacity, boolean owner) {
        Assert.notNull(base);
        this.base = base;
        this.limit = new Limit(capacity);
        this.owner = owner;
    }

    // InputStream support
    @Override
    public int available() throws IOException {
        // Never reports more than the limit leaves; the result is narrowed to int only after
        // taking the smaller value.
        return (int)Math.min(limit.remained(), base.available());
    }

    @Override
    public int read() throws IOException {
        if (limit.isExceeded()) return -1;
        int i = base.read();
        limit.increment();
        return i;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        Assert.isValidArray(buffer, offset, length);
        if (limit.isExceeded()) return -1;
        // Clamps the request to what the limit leaves: if remained() reports 3 and the caller asks
        // for 8, base is asked for at most 3 bytes.
        int l = (int)Math.min(limit.remained(), length);
        int i = base.read(buffer, offset, l);
        // An end-of-stream result is not counted, so only bytes actually delivered use up the
        // limit.
        if (i != -1) limit.increment(i);
        return i;
    }

    @Override
    public void close() throws IOException {
        // A non-owning wrapper leaves the base stream open for whoever owns it to close.
        if (!owner) return;
        base.close();
    }

    // Object support
    @Override
    public String toString() {
        return strings[0] + base +
                strings[1] + limit +
                strings[2] + owner +
                '}';
    }

    // Class definition end
    private static final String[] strings = {
            /* 0 */ decryptString(toXorBuffer("")),
            /* 1 */ decryptString(toXorBuffer("")),
            /* 2 */ decryptString(toXorBuffer(""))
    };
    private static char[] toXorBuffer(String s) {
        char[] buffer = s.toCharArray();
        if (buffer.length == 1) buffer[0] ^= 80;
        return buffer;
    }

    private static String decryptString(char[] buffer) {
        for (int i = 0, length = buffer.length; i < length; i++)
            buffer[i] ^= (i % 5) == 0 ? '8' : (i % 5) == 1 ? 'p' : (i % 5) == 2 ? '\7' : (i % 5) == 3 ? 'A' : 'P';
        return new String(buffer).intern();
    }
}
