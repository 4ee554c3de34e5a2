/*
 * Turns byte arrays appended by one thread into a blocking InputStream for another. Chunks wait in
 * a list, with offset marking the next unread byte of the head chunk. Reads block until data
 * arrives or the stream is closed, and after closing the queued bytes can still be read before -1
 * is returned.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

public class QueueInputStream extends InputStream {
    public synchronized void append(byte[] data) {
        Assert.notNull(data);

        // Empty chunks are dropped so that the head chunk always has an unread byte.
        if (closed || (data.length == 0)) {
            return;
        }

        chunks.add(data);
        notifyAll();
    }

    @Override
    public synchronized int available() {
        int size = 0;
        int chunkSize = chunks.size();
        for (int i = 0; i < chunkSize; ++i) {
            byte[] b = (byte[])chunks.get(i);
            size += (i == 0) ? (b.length - offset) : b.length;
        }
        return size;
    }

    @Override
    public synchronized int read() {
        if (!awaitData()) {
            return -1;
        }

        byte[] b = (byte[])chunks.get(0);
        int data = b[offset++] & 255;
        discardConsumed();
        return data;
    }

    @Override
    public synchronized int read(byte[] buffer, int offset, int length) {
        Assert.isValidArray(buffer, offset, length);

        if (!awaitData()) {
            return -1;
        }

        byte[] b = (byte[])chunks.get(0);
        // A read never crosses chunks: with 6 bytes left in the head chunk and a length of 100, it
        // returns 6.
        int max = b.length - this.offset;
        int size = (length > max) ? max : length;
        System.arraycopy(b, this.offset, buffer, offset, size);
        this.offset += size;
        discardConsumed();
        return size;
    }

    @Override
    public synchronized void close() {
        closed = true;
        notifyAll();
    }

    private void discardConsumed() {
        byte[] b = (byte[])chunks.get(0);
        if (offset >= b.length) {
            // Offset resets because it indexes into the new head chunk.
            chunks.remove(0);
            offset = 0;
        }
    }

    // Blocks until a chunk is queued or the stream is closed.
    private boolean awaitData() {
        while (!closed && (chunks.size() == 0)) {
            try {
                wait();
            } catch (Exception e) {
            }
        }

        return chunks.size() > 0;
    }

    private final List chunks = new LinkedList();
    private int offset;
    private boolean closed;
}
