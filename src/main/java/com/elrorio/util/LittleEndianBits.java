/*
 * Reads and writes primitives in a byte array, with the least significant byte at the given offset
 * and each further byte one place higher. The put methods write in place and return the same
 * array, so calls can be chained. float and double reuse the int and long paths through their raw
 * bit patterns. A primitive of n bytes needs offset through offset + n - 1 inside the array;
 * otherwise ArrayIndexOutOfBoundsException is thrown.
 */
package com.elrorio.util;

/**
 * Encodes primitives into the arrays of byte applying little-endian encoding
 * algorithm.
 */
public class LittleEndianBits
    implements EndianBits {

    /**
     * @see EndianBits#getBoolean(byte[], int).
     */
    public boolean getBoolean(byte[] bytes, int offset) {
        // Any non-zero byte reads as true, though putBoolean writes only 1 or 0.
        return bytes[offset] != 0;
    }

    /**
     * @see EndianBits#getChar(byte[], int).
     */
    public char getChar(byte[] bytes, int offset) {
        // Masking with 0xFF stops a negative byte from sign-extending into the upper bits. Bytes
        // 0x34, 0x12 give the char 0x1234.
        return (char)((char)(bytes[offset] & 0xFF) | (((bytes[offset + 1] & 0xFF) << 8)));
    }

    /**
     * @see EndianBits#getShort(byte[], int).
     */
    public short getShort(byte[] bytes, int offset) {
        return (short)((short)(bytes[offset] & 0xFF                                   ) |
                       (((short)(bytes[offset + 1] & 0xFF)) << 8));
    }

    /**
     * @see EndianBits#getInt(byte[], int).
     */
    public int getInt(byte[] bytes, int offset) {
        return (int)((int)(bytes[offset] & 0xFF                                    ) |
                     (((int)(bytes[offset + 1] & 0xFF)) << 8)  |
                     (((int)(bytes[offset + 2] & 0xFF)) << 16) |
                     (((int)(bytes[offset + 3] & 0xFF)) << 24));
    }

    /**
     * @see EndianBits#getLong(byte[], int).
     */
    public long getLong(byte[] bytes, int offset) {

        // Each byte is widened to long before shifting. An int shift uses only the low five bits
        // of the distance, so << 32 on an int would shift by 0.
        return (long)((long)(bytes[offset] & 0xFF                                             ) |
                      (((long)(bytes[offset + 1] & 0xFF)) << 8  ) |
                      (((long)(bytes[offset + 2] & 0xFF)) << 16 ) |
                      (((long)(bytes[offset + 3] & 0xFF)) << 24 ) |
                      (((long)(bytes[offset + 4] & 0xFF)) << 32 ) |
                      (((long)(bytes[offset + 5] & 0xFF)) << 40 ) |
                      (((long)(bytes[offset + 6] & 0xFF)) << 48 ) |
                      (((long)(bytes[offset + 7] & 0xFF)) << 56 ));
    }

    /**
     * @see EndianBits#getFloat(byte[], int).
     */
    public float getFloat(byte[] bytes, int offset) {
        return Float.intBitsToFloat(getInt(bytes, offset));
    }

    /**
     * @see EndianBits#getDouble(byte[], int).
     */
    public double getDouble(byte[] bytes, int offset) {
        return Double.longBitsToDouble(getLong(bytes, offset));
    }

    /**
     * @see EndianBits#putBoolean(boolean, byte[], int).
     */
    public byte[] putBoolean(boolean value, byte[] bytes, int offset) {

        bytes[offset] = (byte) (value ? 1 : 0);

        return bytes;
    }

    /**
     * @see EndianBits#putChar(char, byte[], int).
     */
    public byte[] putChar(char value, byte[] bytes, int offset) {

        bytes[offset] = (byte)value;
        // The unsigned shift and the byte cast keep only bits 8 to 15.
        bytes[offset + 1] = (byte)(value >>> 8);

        return bytes;
    }

    /**
     * @see EndianBits#putShort(short, byte[], int).
     */
    public byte[] putShort(short value, byte[] bytes, int offset) {

        bytes[offset] = (byte)value;
        // For (short) -2, which is 0xFFFE, the bytes become 0xFE then 0xFF. The byte cast cuts off
        // the sign extension from promotion to int.
        bytes[offset + 1] = (byte)(value >>> 8);

        return bytes;
    }

    /**
     * @see EndianBits#putInt(int, byte[], int).
     */
    public byte[] putInt(int value, byte[] bytes, int offset) {

        // For 0x12345678 the array gets 0x78, 0x56, 0x34, 0x12 from offset upward.
        bytes[offset] = (byte)value;
        bytes[offset + 1] = (byte)(value >>> 8);
        bytes[offset + 2] = (byte)(value >>> 16);
        bytes[offset + 3] = (byte)(value >>> 24);

        return bytes;
    }

    /**
     * @see EndianBits#putLong(long, byte[], int).
     */
    public byte[] putLong(long value, byte[] bytes, int offset) {

        bytes[offset] = (byte)value;
        bytes[offset + 1] = (byte)(value >>> 8);
        bytes[offset + 2] = (byte)(value >>> 16);
        bytes[offset + 3] = (byte)(value >>> 24);
        bytes[offset + 4] = (byte)(value >>> 32);
        bytes[offset + 5] = (byte)(value >>> 40);
        bytes[offset + 6] = (byte)(value >>> 48);
        bytes[offset + 7] = (byte)(value >>> 56);

        return bytes;
    }

    /**
     * @see EndianBits#putFloat(float, byte[], int).
     */
    public byte[] putFloat(float value, byte[] bytes, int offset) {
        // floatToIntBits folds every NaN into one canonical pattern, so a NaN's payload is not
        // kept across the round trip.
        return putInt(Float.floatToIntBits(value), bytes, offset);
    }

    /**
     * @see EndianBits#putDouble(double, byte[], int).
     */
    public byte[] putDouble(double value, byte[] bytes, int offset) {
        return putLong(Double.doubleToLongBits(value), bytes, offset);
    }
}
