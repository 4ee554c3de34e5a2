/*
 * Copies characters one at a time from a Reader to a Writer and counts them. Every batchSize
 * characters it reports the batch count and running total to the TransferEvent listener. The
 * writer is flushed once the reader is exhausted.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.TransferEvent;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * Pumps data from a Reader to a Writer keeping track of how much data has been transferred.
 *
 */
class StreamProgressPump {

    private final Reader reader;
    private final Writer writer;
    private final TransferEvent listener;
    private final int batchSize;
    private long totalCount;
    private int batchCount;
    /**
     * Passed to the listener as the source of every progress report.
     */
    final DeflatingTransfer owner;

    public StreamProgressPump(DeflatingTransfer owner, Reader reader, Writer writer, TransferEvent listener, int batchSize) {
        this.owner = owner;
        this.reader = reader;
        this.writer = writer;
        this.listener = listener;
        this.batchSize = batchSize;
    }

    public void pump() throws IOException {
        int ch;

        // A trailing partial batch is never reported. For example, 250 characters with batchSize
        // 100 give reports at totals 100 and 200 only. A batchSize of 1 or less reports after
        // every character.
        while ((ch = readChar()) != -1) {
            writer.write(ch);

            notifyIfNeeded();
        }
        writer.flush();
    }

    private int readChar() throws IOException {
        int ch = reader.read();

        if (ch != -1) {
            totalCount++;
            batchCount++;
        }

        return ch;
    }

    private void notifyIfNeeded() {
        if (batchCount >= batchSize) {
            listener.dataTransferred(owner, batchCount, totalCount);
            // Only the batch counter is reset; totalCount keeps growing for the life of the pump.
            batchCount = 0;
        }
    }

}
