package com.elrorio.util;

import java.io.UnsupportedEncodingException;

/**
 * A growable sequence of bytes with string-like search and slicing (for MIME parts, say).
 */
public class ByteBuffer {

    private final Buffer buffer;

    public ByteBuffer() {
        buffer = new Buffer();
    }

    /** Copies the bytes. */
    public ByteBuffer(byte[] bytes) {
        buffer = new Buffer(bytes.length);
        buffer.append(bytes);
    }

    public int length() {
        return buffer.getLength();
    }

    public void append(byte[] bytes) {
        buffer.append(bytes);
    }

    public void append(ByteBuffer bytes) {
        buffer.append(bytes.buffer.getBuffer(), 0, bytes.length());
    }

    /** Appends the character's low byte. */
    public void append(char c) {
        buffer.append((byte) c);
    }

    public void append(String text, String charset) throws UnsupportedEncodingException {
        buffer.append(text.getBytes(charset));
    }

    /** @return a copy of the bytes from the index on */
    public ByteBuffer getBuffer(int from) {
        return getBuffer(from, length());
    }

    /** @return a copy of the bytes from one index to another (excluded) */
    public ByteBuffer getBuffer(int from, int to) {
        Assert.isTrue(from >= 0 && from <= to && to <= length(), "bad range " + from + ".." + to);
        ByteBuffer slice = new ByteBuffer();
        slice.buffer.append(buffer.getBuffer(), from, to - from);
        return slice;
    }

    /** @return the index of the first occurrence of the byte, or -1 */
    public int indexOf(byte b) {
        return indexOf(new byte[] {b}, 0);
    }

    /** @return the index of the first occurrence of the bytes, or -1 */
    public int indexOf(byte[] bytes) {
        return indexOf(bytes, 0);
    }

    public int indexOf(String text, String charset) throws UnsupportedEncodingException {
        return indexOf(text.getBytes(charset));
    }

    /** @return the index of the first occurrence of the bytes from the index on, or -1 */
    public int indexOf(byte[] bytes, int from) {
        byte[] data = buffer.getBuffer();
        for (int i = from; i + bytes.length <= length(); i++) {
            int j = 0;
            while (j < bytes.length && data[i + j] == bytes[j]) {
                j++;
            }
            if (j == bytes.length) {
                return i;
            }
        }
        return -1;
    }

    public boolean startsWith(String text, String charset) throws UnsupportedEncodingException {
        return buffer.startsWith(text.getBytes(charset));
    }

    public byte[] toByteArray() {
        return buffer.toByteArray();
    }

    public String toString(String charset) throws UnsupportedEncodingException {
        return new String(buffer.getBuffer(), 0, length(), charset);
    }

    /** @return the bytes as text of the platform's charset */
    public String toString() {
        return new String(buffer.getBuffer(), 0, length());
    }

}
