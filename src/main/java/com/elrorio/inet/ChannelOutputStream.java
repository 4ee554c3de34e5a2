/*
 * Buffers written bytes and passes them to a DataCallback as chunks no larger than chunkSize and
 * no larger than the credit the shared FlowWindow reports. Writes fill the buffer. When it is
 * full, or on flush, the stream holds its own lock and the window's lock, waits on the window
 * while the credit is zero, and charges each chunk to the window before handing it to the sender
 * with the stream's id. close sets a flag and wakes the threads waiting on the window, so a
 * blocked flush ends with an IOException.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

public class ChannelOutputStream extends OutputStream {
    /**
     * Not checked for null; passed unchanged with every chunk to sender.onData.
     */
    private final Long id;
    private final FlowWindow window;
    private final int chunkSize;
    private final DataCallback sender;
    /**
     * Sized to chunkSize, so a full buffer never holds more than one chunk's worth of bytes.
     */
    private final byte[] buffer;
    /**
     * Number of bytes held in buffer; flush sets it back to 0 only after all of them have been
     * sent.
     */
    private int count;
    private boolean closed;
    private static final String[] strings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    public ChannelOutputStream(Long id, FlowWindow window,
        long chunkSize, DataCallback sender) {
        this.id = id;
        Assert.notNull(window);
        this.window = window;
        Assert.greater(chunkSize, 0L, strings[1]);
        // The cast keeps only the low 32 bits, so chunkSize must fit in an int for the buffer size
        // to match.
        this.chunkSize = (int) chunkSize;
        Assert.notNull(sender);
        this.sender = sender;
        buffer = new byte[this.chunkSize];
    }

    @Override
    public synchronized void flush() throws IOException {
        // The window monitor must be held here because waitForWindow calls window.wait and close
        // calls notifyAll on the same object.
        synchronized (window) {
            for (int i = 0; i < count;) {
                waitForWindow();
                // Example: chunkSize 8, 8 buffered bytes and credit 3 give a 3-byte chunk. The
                // credit is then 0, so the next pass waits; once the credit reaches 10, the
                // remaining 5 bytes go out as one chunk.
                byte[] data = new byte[nextChunkSize(count - i)];
                System.arraycopy(buffer, i, data, 0, data.length);
                i += data.length;
                window.decrease(data.length);
                sender.onData(id, data);
            }
            this.count = 0;
        }
    }

    @Override
    public synchronized void write(int b) throws IOException {
        this.buffer[count++] = (byte) b;
        flushIfFull();
    }

    @Override
    public synchronized void write(byte[] data, int offset, int length)
        throws IOException {
        Assert.isValidArray(data, offset, length);
        while (length > 0) {
            int free = buffer.length - count;
            // Copies only what fits. For example, with count 5 of 8 and length 10 it copies 3,
            // flushes, then copies the remaining 7.
            int n = free > length ? length : free;
            System.arraycopy(data, offset, buffer, count, n);
            offset += n;
            length -= n;
            count += n;
            flushIfFull();
        }
    }

    @Override
    public void close() {
        // Not synchronized on this, so it can run while another thread is inside flush waiting on
        // the window.
        closed = true;
        synchronized (window) {
            window.notifyAll();
        }
    }

    private void flushIfFull() throws IOException {
        if (count == buffer.length) {
            flush();
        }
    }

    private void waitForWindow() throws IOException {
        // Re-checks both conditions after each wake-up, so a notifyAll that leaves the credit at
        // zero and the stream open just waits again.
        while (!closed && window.getCount() == 0) {
            try {
                window.wait();
            } catch (Exception e) {
            }
        }
        if (closed) {
            throw new IOException(strings[0]);
        }
    }

    private int nextChunkSize(int size) {
        // Smallest of the bytes still to send, the window credit and the chunk limit; flush calls
        // it only after waitForWindow, when the credit is above zero.
        return Math.min(size, Math.min(window.getCount(), chunkSize));
    }


    private static char[] toXorChars(String plain) {
        char[] chars = plain.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x19;
        }
        return chars;
    }


    /**
     * XORs each character in place with a key picked by its index modulo 5, then returns the
     * interned string.
     */
    private static String decodeString(char[] chars) {
        char[] c = chars;
        for (int i = 0, len = c.length; i < len; ++i) {
            c[i] ^= (1 == i % 5 ? 0x48 : 2 == i % 5 ? 0x76 : 3 == i % 5 ? 0x4d :
                        4 == i % 5 ? 0x19 : 0 == i % 5 ? 0x72 : 0x19);
        }
        return new String(c).intern();
    }

}
