package com.elrorio.inet.sync;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.LinkedList;

/**
 * A first-in first-out queue of messages between a reader thread and a waiting sender. Once
 * closed, takers get an IOException.
 */
public class MessageQueue {
    private final LinkedList items = new LinkedList();
    private boolean closed;

    public synchronized void put(Object item) {
        items.addLast(item);
        notifyAll();
    }

    /** Waits for the next message. */
    public synchronized Object take() throws IOException {
        while (items.isEmpty()) {
            if (closed) {
                throw new IOException("queue closed");
            }
            try {
                wait();
            } catch (InterruptedException e) {
                throw new InterruptedIOException(e.getMessage());
            }
        }
        return items.removeFirst();
    }

    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    public synchronized void clear() {
        items.clear();
    }

    public synchronized void close() {
        closed = true;
        notifyAll();
    }
}
