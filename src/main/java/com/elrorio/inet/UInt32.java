package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class represents a 32 bit unsigned integer.
 */
public final class UInt32
        implements Comparable {

    /**
     * The smallest allowed value (0).
     */
    public static final long MIN_VALUE = 0;
    /**
     * The largest allowed value (4294967295).
     */
    public static final long MAX_VALUE = 4294967295L;
    /**
     * Number of bytes in the binary representation (4).
     */
    public static final int BYTES = 4;
    private final long value;

    /**
     * Reads a 32 bit unsigned integer from an <code>InputStream</code>.
     *
     * @param in the <code>InputStream</code> to read from.
     * @return the long value.
     * @throws IOException  if an I/O error occurs.
     */
    public static long readUInt32(InputStream in)
            throws IOException {
        return ((((IOTools.read(in) << 24) |
                  (IOTools.read(in) << 16) |
                  (IOTools.read(in) << 8) |
                  (IOTools.read(in) << 0)))) & 0xFFFFFFFFL;
    }

    /**
     * Writes a 32 bit unsigned integer to an <code>OutputStream</code>.
     * Only the lower 32 bits of the provided <code>long</code> are written, any
     * others are ignored.
     *
     * @param val the value to write.
     * @param out the <code>OutputStream</code> to write to.
     * @throws IOException  if an I/O Exception occurs writing to the OutputStream.
     */
    public static void writeUInt32(long val, OutputStream out)
            throws IOException {
        int i4 = (int)(val & 0xFFFFFFFF);
        out.write((i4 >>> 24) & 0xFF);
        out.write((i4 >>> 16) & 0xFF);
        out.write((i4 >>> 8) & 0xFF);
        out.write((i4 >>> 0) & 0xFF);
    }

    /**
     * Reads a 32 bit unsigned integer from an <code>InputStream</code>.
     *
     * @param in the <code>InputStream</code> to read from.
     * @return the long value.
     * @throws IOException  if an I/O error occurs.
     */
    public static long readValue(InputStream in)
            throws IOException {
        return readUInt32(in);
    }

    /**
     * Equivalent to <code>(int)readValue(in)</code>.
     *
     * @param in the stream to be read.
     * @throws IOException  if an I/O error occurs.
     */
    public static int readInt(InputStream in)
            throws IOException {
        return (int)readValue(in);
    }

    public static UInt32 read(InputStream in)
            throws IOException {
        return new UInt32(readValue(in));
    }

    /**
     * Writes a 32 bit unsigned integer to an <code>OutputStream</code>.
     * Only the lower 32 bits of the provided <code>long</code> are written, any
     * others are ignored.
     *
     * @param val the value to write.
     * @param out the <code>OutputStream</code> to write to.
     * @throws IOException   if an I/O Exception occurs writing to the OutputStream.
     */
    public static void writeUInt32Checked(long val, OutputStream out)
            throws IOException {
        Assert.notNull(out);
        out.write((int)(val >>> 24) & 0x000000FF);
        out.write((int)(val >>> 16) & 0x000000FF);
        out.write((int)(val >>> 8) & 0x000000FF);
        out.write((int)(val >>> 0) & 0x000000FF);
    }

    /**
     * Writes an int to an <code>OutputStream</code> in a 4 byte format.
     *
     * @throws IOException if an I/O Exception occurs writing to the OutputStream.
     */
    public static void writeInt(int val, OutputStream out)
            throws IOException {
        writeUInt32Checked(val, out);
    }

    private static final String prefix = fromXorChars(toCharKey(""));

    public UInt32(long uint32) {
        Assert.inRangeInclusive(uint32, MIN_VALUE, MAX_VALUE, prefix
                                                              + uint32);
        this.value = uint32;
    }

    public int intValue() {
        return (int)value;
    }

    public long getValue() {
        return value;
    }

    public String toString() {
        return Long.toString(value);
    }

    public boolean equals(Object ob) {
        if(this == ob) {
            return true;
        }
        if(!(ob instanceof UInt32)) {
            return false;
        }
        UInt32 uInt32 = (UInt32)ob;
        return value == uInt32.value;
    }

    public int hashCode() {
        return (int)(value ^ (value >>> 32));
    }

    public int compareTo(Object ob) {
        UInt32 uInt32 = (UInt32)ob;
        if(this.value < uInt32.value) {
            return -1;
        }
        if(this.value > uInt32.value) {
            return 1;
        } else {
            return 0;
        }
    }

    public void writeTo(OutputStream out)
            throws IOException {
        writeUInt32Checked(value, out);
    }

    public static int readIntAt(byte[] int32, int offset) {
        return ((0xff & int32[offset])<<24)
               | ((0xff & int32[offset+1])<<16)
               | ((0xff & int32[offset+2])<<8)
               |  (0xff & int32[offset+3]);
    }

    public static void writeIntAt(int num, byte[] int32, int offset) {
        int32[offset] = (byte)((num>>24) & 0xff);
        int32[offset+1] = (byte)((num>>16) & 0xff);
        int32[offset+2] = (byte)((num>> 8) & 0xff);
        int32[offset+3] = (byte)(num & 0xff);
    }

    private static char[] toCharKey(String in) {
        char[] chars = in.toCharArray();
        if (chars.length == 1){
            chars[0] ^= 43;
        }
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= (char) 116;
                    break;
                case 1:
                    chars[i] ^= (char) 114;
                    break;
                case 2:
                    chars[i] ^= (char) 41;
                    break;
                case 3:
                    chars[i] ^= (char) 89;
                    break;
                default:
                    chars[i] ^= (char) 43;
            }
        }
        return new String(chars).intern();
    }
}
