package com.elrorio.util.buffers;

import java.io.IOException;

/**
 * Data written at one index and read back at another.
 */
public interface Buffer {

    int read() throws IOException;

    int read(byte[] b) throws IOException;

    int read(byte[] b, int off, int len) throws IOException;

    /** @return the count of bytes written and not read yet */
    long available();

    long getReadIndex();

    void setReadIndex(long readIndex);

    void write(int b) throws IOException;

    void write(byte[] b) throws IOException;

    void write(byte[] b, int off, int len) throws IOException;

    long getWriteIndex();

    /** Drops the data written. */
    void resetWrite();

    void close();

}
