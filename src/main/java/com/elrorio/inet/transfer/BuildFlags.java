package com.elrorio.inet.transfer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Builds a message in the wire format that {@link ByteSource} reads: big-endian integers and
 * strings or byte arrays led by their 32-bit length.
 */
public class BuildFlags {
    public static boolean stopLoops = false;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void writeInt(int value) throws IOException {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    public void writeUnsignedInt(long value) throws IOException {
        writeInt((int) value);
    }

    public void writeLong(long value) throws IOException {
        writeInt((int) (value >>> 32));
        writeInt((int) value);
    }

    public void writeBytes(byte[] data) throws IOException {
        writeInt(data.length);
        out.write(data);
    }

    public void writeString(String value) throws IOException {
        writeBytes(value.getBytes());
    }

    /** Writes the bytes as they are, with no length. */
    public void write(byte[] data) throws IOException {
        out.write(data);
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
