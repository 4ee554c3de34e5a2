/*
 * Reads length-prefixed binary fields from a stream through a DataInputStream: 32-bit big-endian
 * integers, byte arrays and strings prefixed by a 32-bit byte count, and unsigned big integers
 * prefixed by their bit length. All byte reads go through readBytes, which grows its buffer
 * gradually, so a corrupt length fails at end of stream instead of allocating at once. A negative
 * size or an allocation failure is reported as an IOException carrying ERROR_MESSAGE.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Arrays;

public class DataReader4 {
    public DataReader4(InputStream in) {
        Assert.notNull(in);
        this.input = new DataInputStream(in);
    }

    public int readInt() throws IOException {
        return input.readInt();
    }

    public byte[] readByteArray() throws IOException {
        try {
            int size = input.readInt();
            return readBytes(size);
        } catch (NegativeArraySizeException e) {
            throw new IOException(ERROR_MESSAGE);
        } catch (OutOfMemoryError e) {
            throw new IOException(ERROR_MESSAGE);
        }
    }

    public String readString() throws IOException {
        return new String(readByteArray(), charset);
    }

    // The length prefix is given in bits.
    public BigInteger readBigInteger() throws IOException {
        int v = readInt();
        // Rounds bits up to whole bytes: 9 bits gives (9+7)/8 = 2 bytes, and 8 bits gives 1.
        int size = (v + 7) / 8;
        if (size == 0) {
            // A zero size returns zero without reading any bytes.
            return new BigInteger(new byte[1]);
        }
        try {
            byte[] data = readBytes(size);
            byte[] withSign = padPositive(data);
            return new BigInteger(withSign);
        } catch (NegativeArraySizeException e) {
            throw new IOException(ERROR_MESSAGE);
        } catch (OutOfMemoryError e) {
            throw new IOException(ERROR_MESSAGE);
        }
    }

    // Reads the given number of bytes, growing the buffer only as data arrives.
    private byte[] readBytes(int size) throws IOException {
        if (size < 0) {
            throw new IOException(ERROR_MESSAGE);
        }
        byte[] data = new byte[Math.min(size, 8192)];
        int count = 0;
        // Example with size 20000: reads 8192 bytes, grows to 16384 and fills the rest, then grows
        // to 20000 and finishes; readFully throws EOFException if the stream ends first.
        while (count < size) {
            if (count == data.length) {
                data = Arrays.copyOf(data, (int)Math.min((long)size, 2L * data.length));
            }
            input.readFully(data, count, data.length - count);
            // readFully has filled the whole buffer, so count jumps to its length.
            count = data.length;
        }
        return data;
    }

    // Prepends a zero byte so that a leading high bit is not read as a sign.
    private byte[] padPositive(byte[] data) {
        // Example: bytes 0x80 0x01 become 0x00 0x80 0x01, read as 32769 rather than as a negative
        // number.
        if (data.length >= 1 && data[0] < 0) {
            byte[] ext = new byte[data.length + 1];
            System.arraycopy(data, 0, ext, 1, data.length);
            return ext;
        }
        return data;
    }

    private static final String ERROR_MESSAGE = xorDecode(toXorChars(""));
    private static final String charset = xorDecode(toXorChars(""));

    private static char[] toXorChars(String s) {
        char v[] = s.toCharArray();
        if (v.length == 1) {
            v[0] ^= 4;
        }
        return v;
    }

    private static String xorDecode(char[] v) {
        for (int i = 0, l = v.length; i < l; i++) {
            v[i] ^= switch(i % 5) {
                case 0 -> 91;
                case 1 -> 69;
                case 2 -> 37;
                case 3 -> 78;
                default -> 4;
            };
        }
        return new String(v).intern();
    }

    private final DataInputStream input;
}
