package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Decompresses zlib data (the decompressor of {@link BufferFactory}); the counterpart
 * of {@link DeflateCompressor}.
 */
class DeflateOutput implements ByteArrayWriter {

    private static final int Z_OK = 0;
    private static final int Z_STREAM_END = 1;
    private static final int Z_BUF_ERROR = -5;

    private final CompressionStream inflater = new CompressionStream();
    private final byte[] buffer;

    public DeflateOutput(int bufferSize) {
        inflater.inflateInit();
        buffer = new byte[bufferSize];
    }

    public void writeBytes(byte[] data, int offset, int length, OutputStream out) throws IOException {
        inflater.inBuffer = data;
        inflater.inOffset = offset;
        inflater.inAvail = length;
        int r;
        do {
            inflater.outBuffer = buffer;
            inflater.outOffset = 0;
            inflater.outAvail = buffer.length;
            r = inflater.inflate(1);
            if (r != Z_OK && r != Z_STREAM_END && r != Z_BUF_ERROR) {
                throw new CompressionException(inflater.message);
            }
            out.write(buffer, 0, buffer.length - inflater.outAvail);
        } while (r == Z_OK && (inflater.outAvail == 0 || inflater.inAvail > 0));
    }
}
