package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

class DeflateCompressor implements ByteArrayWriter {
    public DeflateCompressor(int maximumSize) {
        deflater.init(-1);
        buffer = new byte[maximumSize];
    }

    public void writeBytes(byte[] data, int offset, int length, OutputStream out) throws IOException {
        ensureCapacity(length);

        deflater.input = data;
        deflater.inputIndex = offset;
        deflater.inputAvailable = length;
        deflater.output = buffer;
        deflater.outputIndex = 0;
        deflater.outputAvailable = buffer.length;
        int r = deflater.deflate(1);
        if (r != 0) {
            throw new IOException(STATE_MESSAGE + r);
        }
        int size = buffer.length - deflater.outputAvailable;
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

    private final Deflater deflater = new Deflater();
    private byte[] buffer;
}
