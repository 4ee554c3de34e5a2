package com.elrorio.util;

/**
 * Encodes primitives into arrays of bytes and decodes them, in one byte order.
 * Each put method returns the array it was given.
 */
public interface EndianBits {

    boolean getBoolean(byte[] bytes, int offset);

    char getChar(byte[] bytes, int offset);

    short getShort(byte[] bytes, int offset);

    int getInt(byte[] bytes, int offset);

    long getLong(byte[] bytes, int offset);

    float getFloat(byte[] bytes, int offset);

    double getDouble(byte[] bytes, int offset);

    byte[] putBoolean(boolean value, byte[] bytes, int offset);

    byte[] putChar(char value, byte[] bytes, int offset);

    byte[] putShort(short value, byte[] bytes, int offset);

    byte[] putInt(int value, byte[] bytes, int offset);

    byte[] putLong(long value, byte[] bytes, int offset);

    byte[] putFloat(float value, byte[] bytes, int offset);

    byte[] putDouble(double value, byte[] bytes, int offset);

}
