/*
 * Reads big-endian, length-prefixed fields through a DataInputStream. readBytes takes a 4-byte
 * length followed by exactly that many bytes. readString and readBigInteger build on readBytes:
 * the first decodes the bytes with the charset held in encoding, and the second treats them as an
 * unsigned magnitude.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DataReader2 {
    private static final String encoding;

    static {
        // Decoded at class load; readString uses it as the charset name.
        encoding = fromXorChars(toCharKey(""));
    }

    private final DataInputStream dataIn;

    public DataReader2(InputStream in) {
        Assert.notNull(in);
        this.dataIn = new DataInputStream(in);
    }

    public int readInt() throws IOException {
        return dataIn.readInt();
    }

    public byte[] readBytes() throws IOException {
        try {
            // A negative length throws NegativeArraySizeException, and an oversized one may throw
            // OutOfMemoryError; both become IOException. readFully throws EOFException if the
            // stream ends early.
            byte[] bytes = new byte[readInt()];
            dataIn.readFully(bytes);
            return bytes;
        } catch (NegativeArraySizeException e) {
            throw new IOException(errorMessage);
        } catch (OutOfMemoryError e) {
            throw new IOException(errorMessage);
        }
    }

    public String readString()
            throws IOException {
        return new String(readBytes(), encoding);
    }

    public BigInteger readBigInteger()
            throws IOException {
        byte[] bytes = readBytes();
        // Bytes are read as unsigned, so a field of 0x80 gives 128, not -128.
        return new BigInteger(toPositiveBytes(bytes));
    }

    /**
     * If the top bit of the first byte is set, a zero byte is prepended so BigInteger sees a
     * positive value, for example {0x80} becomes {0x00, 0x80}. A zero-length field makes buf[0]
     * throw ArrayIndexOutOfBoundsException.
     */
    private byte[] toPositiveBytes(byte[] buf) {
        if(buf[0] >= 0) {
            return buf;
        } else {
            byte[] bytes = new byte[buf.length + 1];
            System.arraycopy(buf, 0, bytes, 1, buf.length);
            return bytes;
        }
    }

    /**
     * Message for the IOException thrown by readBytes.
     */
    private static final String errorMessage = fromXorChars(toCharKey(""));

    private static char[] toCharKey(String in) {
        char[] chars = in.toCharArray();
        if (chars.length == 1){
            chars[0] ^= 37;
        }
        return chars;
    }

    /**
     * XORs each char with a key cycled by index modulo 5 and interns the result.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= (char) 115;
                    break;
                case 1:
                    chars[i] ^= (char) 119;
                    break;
                case 2:
                    chars[i] ^= (char) 106;
                    break;
                case 3:
                    chars[i] ^= (char) 123;
                    break;
                default:
                    chars[i] ^= (char) 37;
            }
        }
        return new String(chars).intern();
    }
}
