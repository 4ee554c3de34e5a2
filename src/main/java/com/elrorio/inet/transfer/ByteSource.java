package com.elrorio.inet.transfer;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.StringTokenizer;

public class ByteSource {

    private final InputStream input;
    private final boolean closeInput;

    public ByteSource(byte[] data) {
        this(new ByteArrayInputStream(data), true);
    }

    public ByteSource(InputStream in, boolean close) {
        Assert.notNull(in);
        this.input = in;
        this.closeInput = close;
    }

    public void close() {
        try {
            if (closeInput) {
                input.close();
            }
        } catch (IOException e) {}
    }

    public boolean hasMore() throws IOException {
        int n = readUnsignedByte();
        return n > 0;
    }

    public int readUnsignedByte() throws IOException {
        int b = input.read();
        if (b < 0)
            throw new EOFException();
        return b;
    }

    public long readUnsignedInt() throws IOException {
        return readInt() & 0xFFFFFFFFL;
    }

    public int readInt() throws IOException {
        int b3 = readUnsignedByte();
        int b2 = readUnsignedByte();
        int b1 = readUnsignedByte();
        int b0 = readUnsignedByte();
        return (b3 << 24) | (b2 << 16) | (b1 << 8) | (b0 << 0);
    }

    public BigInteger readBigInteger() throws IOException {
        long num = readLong();
        return BigInteger.valueOf(num).abs();
    }

    public long readLong() throws IOException {
        int b7 = readUnsignedByte();
        int b6 = readUnsignedByte();
        int b5 = readUnsignedByte();
        int b4 = readUnsignedByte();
        int b3 = readUnsignedByte();
        int b2 = readUnsignedByte();
        int b1 = readUnsignedByte();
        int b0 = readUnsignedByte();

        return ((long)b7 << 56) |
               ((long)b6 << 48) |
               ((long)b5 << 40) |
               ((long)b4 << 32) |
               ((long)b3 << 24) |
               ((long)b2 << 16) |
               ((long)b1 <<  8) |
               ((long)b0 <<  0);
    }

    public String readString() throws IOException {
        return new String(readByteArray());
    }

    public byte[] readByteArray() throws IOException {
        long len = readUnsignedInt();
        if (len > Integer.MAX_VALUE) {
            throw new IOException("Invalid array length: " + len);
        }
        int remaining = (int)len;
        int chunkSize = Math.min(remaining, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        while (remaining > 0) {
            int count = input.read(chunk, 0, Math.min(remaining, chunk.length));
            if (count < 0) {
                throw new EOFException();
            }
            out.write(chunk, 0, count);
            remaining -= count;
        }
        return out.toByteArray();
    }

    public BigInteger readBigIntegerBytes() throws IOException {
        return new BigInteger(readByteArray());
    }

    public String[] readTokens() throws IOException {
        StringTokenizer t = new StringTokenizer(readString(), ",");
        String[] tokens = new String[t.countTokens()];
        for (int i = 0; i < tokens.length; i++) {
            tokens[i] = t.nextToken();
        }
        return tokens;
    }

    public String readLine() throws IOException {
        StringBuffer sb = new StringBuffer();
        for (;;) {
            char ch = (char)readUnsignedByte();
            if (ch == '\r') {
                continue;
            } else if (ch == '\n') {
                if (sb.length() > 0) {
                    break;
                }
                continue;
            }
            sb.append(ch);
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    public void readFully(byte[] buffer) throws IOException {
        readFully(buffer, 0, buffer.length);
    }

    public void readFully(byte[] buffer, int offset, int length) throws IOException {
        int total = 0;
        while (total < length) {
            int count = input.read(buffer, offset + total, length - total);
            if (count < 0) {
                throw new EOFException();
            }
            total += count;
        }
    }
}
