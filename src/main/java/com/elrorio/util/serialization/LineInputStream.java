/*
 * Turns a LineReader into a byte stream. Each line is fetched only when the previous one is used
 * up, gets the end-of-line string appended, is encoded in the named charset and is then served
 * from an internal buffer. A null line from the reader ends the stream.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class LineInputStream extends InputStream {

    //region Fields
    private final LineReader base;
    private final String charset;
    private final String eol;
    /**
     * Encoded bytes of the current line plus eol; null before the first read and after the reader
     * runs out.
     */
    private byte[] buffer;
    /**
     * Position of the next byte to hand out from buffer.
     */
    private int index;
    //endregion

    //region Constructors
    public LineInputStream(LineReader base, String charset, String eol) {
        Assert.notNull(base);
        this.base = base;
        Assert.isValidString(charset);
        this.charset = charset;
        Assert.notNull(eol);
        this.eol = eol;
    }
    //endregion

    //region InputStream override
    @Override
    public int available() throws IOException {
        // Counts only the unread rest of the line already buffered, so it is 0 before the first
        // read even when lines are waiting.
        return buffer != null ? buffer.length - index : 0;
    }

    @Override
    public int read() throws IOException {
        adjustBuffer();
        // Masking maps a signed byte into 0..255, so a byte value of -1 is not mistaken for end of
        // stream.
        return buffer != null ? buffer[index++] & 0xFF : -1;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        Assert.isValidArray(buffer, offset, length);
        adjustBuffer();
        if (this.buffer == null) return -1;
        // One call never spans two lines: for line "ab" with eol "\n" in a single-byte charset and
        // length 10, it returns 3, so callers that want more must loop.
        int count = Math.min(length, available());
        ArrayTools.copy(this.buffer, index, buffer, offset, count);
        index += count;
        return count;
    }

    @Override
    public void close() {
        base.close();
    }

    @Override
    public String toString() {
        boolean b = FileSource.toStringGuard;
        String s = strings[2] + base +
                strings[5] + charset + '\'' +
                strings[4] + eol + '\'' +
                strings[1] + Arrays.toString(buffer) +
                strings[0] + index +
                strings[3] + super.toString();
        if (b) AbstractEvent.toggled = !AbstractEvent.toggled;
        return s;
    }
    //endregion

    //region Service methods
    private void adjustBuffer() throws IOException {
        // Refills only once the current buffer is fully used; a null buffer always leads to a
        // fresh base.read call, including after the end has been reached.
        if (buffer != null && index < buffer.length) return;
        String line = base.read();
        // The eol is appended before encoding so it is written in the same charset as the line.
        buffer = line != null ? StringTools.encode(line + eol, charset) : null;
        index = 0;
    }
    //endregion

    //region Class definition end
    private static final String[] strings = {
            /* 0  */ decryptString(toXorBuffer("")),
            /* 1  */ decryptString(toXorBuffer("")),
            /* 2  */ decryptString(toXorBuffer("")),
            /* 3  */ decryptString(toXorBuffer("")),
            /* 4  */ decryptString(toXorBuffer("")),
            /* 5  */ decryptString(toXorBuffer(""))
    };
    private static char[] toXorBuffer(String s) {
        char[] buffer = s.toCharArray();
        if (buffer.length == 1) buffer[0] ^= 34;
        return buffer;
    }

    private static String decryptString(char[] buffer) {
        for (int i = 0, length = buffer.length; i < length; i++)
            buffer[i] ^= (i % 5) == 0 ? '\32' : (i % 5) == 1 ? '0' : (i % 5) == 2 ? '\r' : (i % 5) == 3 ? '\33' : '"';
        return new String(buffer).intern();
    }
    //endregion
}
