package com.elrorio.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Splits a {@link ByteBuffer} into the tokens between delimiters: any of some bytes, or one sequence of bytes.
 */
public class ByteBufferTokenizer implements Enumeration<Object> {

    private final ByteBuffer buffer;
    private final byte[] delimiters;
    private final boolean sequence;
    private final boolean returnDelimiters;
    private int position;
    private boolean delimiterNext;

    /** Tokens between any of the delimiter bytes. */
    public ByteBufferTokenizer(ByteBuffer buffer, byte[] delimiters) {
        this(buffer, delimiters, false, false);
    }

    /** @param sequence whether the delimiter is the whole sequence of bytes (else any of them) */
    public ByteBufferTokenizer(ByteBuffer buffer, byte[] delimiters, boolean sequence) {
        this(buffer, delimiters, sequence, false);
    }

    /**
     * @param sequence         whether the delimiter is the whole sequence of bytes (else any of them)
     * @param returnDelimiters whether the delimiters are tokens too
     */
    public ByteBufferTokenizer(ByteBuffer buffer, byte[] delimiters, boolean sequence, boolean returnDelimiters) {
        this.buffer = buffer;
        this.delimiters = delimiters;
        this.sequence = sequence;
        this.returnDelimiters = returnDelimiters;
    }

    public boolean hasMoreElements() {
        return position < buffer.length();
    }

    public Object nextElement() {
        return nextToken();
    }

    public ByteBuffer nextToken() {
        if (!hasMoreElements()) {
            throw new NoSuchElementException();
        }
        int delimiter = findDelimiter();
        int delimiterLength = sequence ? delimiters.length : 1;
        if (delimiterNext) {
            delimiterNext = false;
            ByteBuffer token = buffer.getBuffer(position, position + delimiterLength);
            position += delimiterLength;
            return token;
        }
        int end = delimiter < 0 ? buffer.length() : delimiter;
        ByteBuffer token = buffer.getBuffer(position, end);
        if (delimiter < 0) {
            position = end;
        } else if (returnDelimiters) {
            position = end;
            delimiterNext = true;
        } else {
            position = end + delimiterLength;
        }
        return token;
    }

    private int findDelimiter() {
        if (sequence) {
            return buffer.indexOf(delimiters, position);
        }
        int first = -1;
        for (int i = 0; i < delimiters.length; i++) {
            int index = buffer.indexOf(new byte[] {delimiters[i]}, position);
            if (index >= 0 && (first < 0 || index < first)) {
                first = index;
            }
        }
        return first;
    }

}
