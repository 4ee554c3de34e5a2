package com.elrorio.util;

/**
 * Encodes primitives into arrays of bytes, most significant byte first (network order).
 */
public class BigEndianBits
    implements EndianBits {

    public boolean getBoolean(byte[] bytes, int offset) {
        return bytes[offset] != 0;
    }

    public char getChar(byte[] bytes, int offset) {
        return (char) getShort(bytes, offset);
    }

    public short getShort(byte[] bytes, int offset) {
        return (short) (((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF));
    }

    public int getInt(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xFF) << 24) | ((bytes[offset + 1] & 0xFF) << 16)
            | ((bytes[offset + 2] & 0xFF) << 8) | (bytes[offset + 3] & 0xFF);
    }

    public long getLong(byte[] bytes, int offset) {
        return ((long) getInt(bytes, offset) << 32) | (getInt(bytes, offset + 4) & 0xFFFFFFFFL);
    }

    public float getFloat(byte[] bytes, int offset) {
        return Float.intBitsToFloat(getInt(bytes, offset));
    }

    public double getDouble(byte[] bytes, int offset) {
        return Double.longBitsToDouble(getLong(bytes, offset));
    }

    public byte[] putBoolean(boolean value, byte[] bytes, int offset) {
        bytes[offset] = (byte) (value ? 1 : 0);
        return bytes;
    }

    public byte[] putChar(char value, byte[] bytes, int offset) {
        return putShort((short) value, bytes, offset);
    }

    public byte[] putShort(short value, byte[] bytes, int offset) {
        bytes[offset] = (byte) (value >>> 8);
        bytes[offset + 1] = (byte) value;
        return bytes;
    }

    public byte[] putInt(int value, byte[] bytes, int offset) {
        for (int i = 0; i < 4; i++) {
            bytes[offset + i] = (byte) (value >>> (24 - 8 * i));
        }
        return bytes;
    }

    public byte[] putLong(long value, byte[] bytes, int offset) {
        putInt((int) (value >>> 32), bytes, offset);
        return putInt((int) value, bytes, offset + 4);
    }

    public byte[] putFloat(float value, byte[] bytes, int offset) {
        return putInt(Float.floatToIntBits(value), bytes, offset);
    }

    public byte[] putDouble(double value, byte[] bytes, int offset) {
        return putLong(Double.doubleToLongBits(value), bytes, offset);
    }

}
