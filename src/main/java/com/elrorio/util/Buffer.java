package com.elrorio.util;

/**
 * A growable array of bytes: the first {@link #getLength()} bytes of {@link #getBuffer()} hold the data.
 */
public class Buffer {

    private byte[] buffer;
    private int length;

    public Buffer(int capacity) {
        Assert.greaterOrEqual(capacity, 0L, "negative capacity");
        buffer = new byte[capacity];
    }

    public Buffer() {
        this(64);
    }

    /** @return the backing array; only its first {@link #getLength()} bytes are data */
    public byte[] getBuffer() {
        return buffer;
    }

    public int getLength() {
        return length;
    }

    /** Sets the length, growing the array (with zero bytes) if needed. */
    public void setLength(int length) {
        Assert.greaterOrEqual(length, 0L, "negative length");
        ensureCapacity(length);
        if (length > this.length) {
            java.util.Arrays.fill(buffer, this.length, length, (byte) 0);
        }
        this.length = length;
    }

    public void reset() {
        length = 0;
    }

    public byte get(int index) {
        Assert.inRangeExclusive(index, -1L, length, "index out of range");
        return buffer[index];
    }

    /** Puts a byte at the index, which may be at most the length. */
    public void set(byte b, int index) {
        set(new byte[] {b}, 0, 1, index);
    }

    /** Copies bytes to the index, which may be at most the length; the length grows as needed. */
    public void set(byte[] bytes, int offset, int count, int index) {
        Assert.isValidArray(bytes, offset, count);
        Assert.inRangeInclusive(index, 0L, length, "index out of range");
        ensureCapacity(index + count);
        System.arraycopy(bytes, offset, buffer, index, count);
        length = Math.max(length, index + count);
    }

    public void append(byte b) {
        set(b, length);
    }

    public void append(byte[] bytes) {
        append(bytes, 0, bytes.length);
    }

    public void append(byte[] bytes, int offset, int count) {
        set(bytes, offset, count, length);
    }

    /** Removes the bytes from start (inclusive) to end (exclusive), as <tt>StringBuffer.delete</tt> does. */
    public void delete(int start, int end) {
        Assert.isTrue(start >= 0 && start <= end && end <= length, "range out of buffer");
        System.arraycopy(buffer, end, buffer, start, length - end);
        length -= end - start;
    }

    public boolean startsWith(byte[] prefix) {
        return regionMatches(0, prefix);
    }

    public boolean endsWith(byte[] suffix) {
        return regionMatches(length - suffix.length, suffix);
    }

    public byte[] toByteArray() {
        byte[] bytes = new byte[length];
        System.arraycopy(buffer, 0, bytes, 0, length);
        return bytes;
    }

    private boolean regionMatches(int offset, byte[] bytes) {
        if (offset < 0 || offset + bytes.length > length) {
            return false;
        }
        for (int i = 0; i < bytes.length; i++) {
            if (buffer[offset + i] != bytes[i]) {
                return false;
            }
        }
        return true;
    }

    private void ensureCapacity(int capacity) {
        if (capacity > buffer.length) {
            byte[] bigger = new byte[Math.max(capacity, buffer.length * 2)];
            System.arraycopy(buffer, 0, bigger, 0, length);
            buffer = bigger;
        }
    }

}
