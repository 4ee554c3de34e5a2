/*
 * Contract for a byte collector: append bytes or slices, query size, copy out, reset.
 */
package com.elrorio.inet;

public interface ByteBuffer2 {

    int size();

    void write(byte b);

    void write(byte[] bytes);

    void write(byte[] bytes, int offset, int len);

    byte[] toByteArray();

    void reset();
}
