/*
 * Streams characters from a reader to a writer, writing the replacement wherever the whole marker
 * appears. When process reads a char that matches the marker's first char, matchFrom reads ahead
 * into buffer. On a partial match, the first buffered char is written and the rest is pushed onto
 * pending, so readChar replays those chars before it reads input again. Only chars read from input
 * count toward bytesTransferred and pendingCount, and the listener is told each time pendingCount
 * reaches threshold.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.TransferEvent;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * Copies characters from a reader to a writer, replacing each occurrence of a marker
 * string and reporting progress to a listener.
 */
class TokenReplacer {

    private final Reader input;
    private final Writer output;
    private final TransferEvent listener;
    private final String marker;
    private final String replacement;
    private final int threshold;
    private final StringBuffer buffer;
    private final StringBuffer pending = new StringBuffer();

    private long bytesTransferred;
    private int pendingCount;

    final DeflatingTransfer owner;

    public TokenReplacer(DeflatingTransfer owner, Reader input, Writer output,
                         TransferEvent listener, String marker,
                         String replacement, int threshold) {
        this.owner = owner;
        this.input = input;
        this.output = output;
        this.listener = listener;
        this.marker = marker;
        this.replacement = replacement;
        this.threshold = threshold;
        this.buffer = new StringBuffer(this.marker.length());
    }

    public void process() throws IOException {
        int ch;
        while ((ch = readChar()) != -1) {
            boolean replace = matchFrom(ch);
            if (replace) {
                output.write(replacement);
            } else if (buffer.length() > 0) {
                output.write(buffer.charAt(0));
                // Example with marker aab and input aaab: the first try buffers aaa and fails at
                // index 2, so one a is written and aa is replayed, which then matches aab.
                pending.insert(0, buffer.substring(1));
            } else {
                output.write(ch);
            }
            buffer.setLength(0);
            reportProgress();
        }
        output.flush();
    }

    private void reportProgress() {
        if (pendingCount >= threshold) {
            listener.dataTransferred(owner, pendingCount, bytesTransferred);
            pendingCount = 0;
        }
    }

    private boolean matchFrom(int ch) throws IOException {
        if (!charMatches(ch, 0)) {
            return false;
        }
        buffer.append((char) ch);
        int offset = 1;
        while (offset != marker.length()) {
            if ((ch = readChar()) == -1) {
                // At end of input mid-match, buffer holds the partial match, and process writes it
                // back out through pending.
                return false;
            }
            buffer.append((char) ch);
            if (!charMatches(ch, offset++)) {
                return false;
            }
        }
        return true;
    }

    private int readChar() throws IOException {
        if (pending.length() > 0) {
            char c = pending.charAt(0);
            pending.deleteCharAt(0);
            return c;
        }
        int ch = input.read();
        if (ch != -1) {
            ++bytesTransferred;
            ++pendingCount;
        }
        return ch;
    }

    private boolean charMatches(int ch, int offset) {
        char c = this.marker.charAt(offset);
        return ch == (c & 0xffff);
    }


}
