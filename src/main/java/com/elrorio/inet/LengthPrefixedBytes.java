package com.elrorio.inet;

import com.elrorio.util.IOTools;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LengthPrefixedBytes {
    /**
     * Reads bytes prefixed with their length in bits from specified input stream.
     *
     * @throws IOException if error occurs reading from stream
     */
    public static byte[] readBytes(final InputStream in) throws IOException {
        final int firstByte = in.read();
        final int secondByte = in.read();
        if ((firstByte | secondByte) < 0) {
            throw new EOFException();
        }

        final byte[] bytes = new byte[((firstByte << 8 | secondByte) + 7) / 8];
        IOTools.read(bytes, 0, bytes.length, in);
        
        return bytes;
    }
    /**
     * Writes bytes prefixed with their length in bits to specified output stream.
     *
     * @throws IOException if error occurs writing to stream
     */
    public static void writeBytes(final byte[] bytes, final OutputStream out) throws IOException {
        final int length = bytes.length * 8;
        out.write(length >>> 8 & 0xFF);
        out.write(length & 0xFF);

        out.write(bytes);
    }

    private LengthPrefixedBytes() {
        super();
    }
}
