package com.elrorio.inet.c;

import java.util.EventObject;

/**
 * Progress in retrieving a message: bytes processed of its total.
 */
public class ProgressEvent extends EventObject {
    private final int messageNumber;
    private final long processed;
    private final long total;

    public ProgressEvent(Object source, int messageNumber, long processed, long total) {
        super(source);
        this.messageNumber = messageNumber;
        this.processed = processed;
        this.total = total;
    }

    public int getMessageNumber() {
        return messageNumber;
    }

    public long getProcessed() {
        return processed;
    }

    public long getTotal() {
        return total;
    }
}
