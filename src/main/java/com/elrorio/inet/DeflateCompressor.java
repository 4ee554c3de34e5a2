/*
 * Compresses each written block with one reused CompressionStream and writes the compressed bytes
 * to the given stream. Each call points the deflater at the caller's input and an internal output
 * buffer, runs one deflate step, and copies out however many bytes it produced.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

class DeflateCompressor implements ByteArrayWriter {
    public DeflateCompressor(int maximumSize) {
        deflater.deflateInit(-1);
        buffer = new byte[maximumSize];
    }

    public void writeBytes(byte[] data, int offset, int length, OutputStream out) throws IOException {
        // Output room is kept at twice the input length; for example, 5000 input bytes with a
        // 4096-byte buffer replace it with a 10000-byte one. The buffer never shrinks.
        ensureCapacity(length);

        deflater.inBuffer = data;
        deflater.inOffset = offset;
        deflater.inAvail = length;
        deflater.outBuffer = buffer;
        deflater.outOffset = 0;
        deflater.outAvail = buffer.length;
        int r = deflater.deflate(1);
        // Any nonzero result fails the write, with the code appended to the message.
        if (r != 0) {
            throw new IOException(STATE_MESSAGE + r);
        }
        int size = buffer.length - deflater.outAvail;
        out.write(buffer, 0, size);
    }

    private void ensureCapacity(int length) {
        if (buffer.length < (length * 2)) {
            buffer = new byte[length * 2];
        }
    }

    private static final String STATE_MESSAGE = xorDecode(toXorChars(""));

    private static char[] toXorChars(String s) {
        char v[] = s.toCharArray();
        if (v.length == 1) {
            v[0] ^= 35;
        }
        return v;
    }

    private static String xorDecode(char[] v) {
        for (int i = 0, l = v.length; i < l; i++) {
            v[i] ^= switch(i % 5) {
                case 0 -> 68;
                case 1 -> 64;
                case 2 -> 58;
                case 3 -> 10;
                default -> 35;
            };
        }
        return new String(v).intern();
    }

    private final CompressionStream deflater = new CompressionStream();
    private byte[] buffer;
}
