/*
 * Reads and writes byte blocks prefixed by a 32-bit unsigned length, plus string helpers that
 * encode and decode through StringTools with a caller-named scheme.
 */
package com.elrorio.inet;

import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LengthPrefixedIO {

    private static final int READ_CHUNK_SIZE = 8192;

    /**
     * Reads the length, then asks IOTools.read for that many bytes. Lengths above
     * Integer.MAX_VALUE are rejected with IOException. Up to 8192 bytes are read into one exact
     * array. Longer blocks are read in 8192-byte chunks into a growing buffer, so memory is
     * claimed only as bytes arrive instead of allocating the declared size at once.
     */
    public static byte[] readBytes(final InputStream inputStream) throws IOException {
        long declaredLength = UInt32.readUInt32(inputStream);
        if (declaredLength < 0 || declaredLength > Integer.MAX_VALUE) {
            throw new IOException("Invalid length: " + declaredLength);
        }
        int length = (int) declaredLength;
        if (length <= READ_CHUNK_SIZE) {
            byte[] bytes = new byte[length];
            IOTools.read(bytes, 0, bytes.length, inputStream);
            return bytes;
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(READ_CHUNK_SIZE);
        byte[] chunk = new byte[READ_CHUNK_SIZE];
        int remaining = length;
        while (remaining > 0) {
            int count = Math.min(remaining, chunk.length);
            IOTools.read(chunk, 0, count, inputStream);
            buffer.write(chunk, 0, count);
            remaining -= count;
        }
        return buffer.toByteArray();
    }

    public static String readString(final InputStream inputStream, final String scheme) throws IOException {
        return StringTools.decode(readBytes(inputStream), scheme);
    }

    /**
     * The whole array is written, with its full length as the prefix.
     */
    public static void writeBytes(final byte[] bytes, final OutputStream outputStream) throws IOException {
        LengthPrefixedIO.writeBytes(bytes, 0, bytes.length, outputStream);
    }

    /**
     * The prefix is the given length, not the array size, so offset and length must describe a
     * slice that lies inside bytes.
     */
    public static void writeBytes(
            final byte[] bytes,
            final int offset, final int length, final OutputStream outputStream
    ) throws IOException {
        UInt32.writeUInt32(length, outputStream);
        outputStream.write(bytes, offset, length);
    }

    public static void writeString(
            final String string, final String scheme, final OutputStream outputStream
    ) throws IOException {
        writeBytes(StringTools.encode(string, scheme), outputStream);
    }
}
