package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a range of bytes to a stream, transformed (compressed or decompressed) on the way.
 */
public interface ByteArrayWriter {

    void writeBytes(byte[] data, int offset, int length, OutputStream out) throws IOException;
}
