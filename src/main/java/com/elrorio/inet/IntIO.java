/*
 * Wraps one unsigned byte value in 0..255 and moves it to and from streams as a single byte.
 * Static helpers read and write raw or masked bytes without creating an instance. Instances are
 * immutable and compared, hashed and ordered by their value alone, so equal values act as equal
 * map keys and sort numerically.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IntIO implements Comparable {
    public static final int MIN_VALUE = 0;
    public static final int MAX_VALUE = 255;
    public static final int ONE = 1;
    private final int value;
    /**
     * Used as the prefix of the range-check message in the constructor, followed by the rejected
     * value.
     */
    private static final String label = unmask(unmaskChars(""));

    public static int readRaw(InputStream inputStream) throws IOException {
        // Passes through whatever IOTools.read returns without masking, unlike readUnsignedByte.
        return IOTools.read(inputStream);
    }

    public static void writeRaw(int value, OutputStream outputStream) throws IOException {
        outputStream.write(value);
    }

    public static int readUnsignedByte(InputStream inputStream) throws IOException {
        Assert.notNull(inputStream);
        // Only the low 8 bits are kept, so the result is always in 0..255; for example 0x1FF
        // becomes 0xFF.
        return IOTools.read(inputStream) & 0xFF;
    }

    public static IntIO readFrom(InputStream inputStream) throws IOException {
        return new IntIO(IntIO.readUnsignedByte(inputStream));
    }

    public static void writeUnsignedByte(int value, OutputStream outputStream) throws IOException {
        Assert.notNull(outputStream);
        // The mask keeps the low 8 bits: 256 is written as 0 and -1 as 255.
        outputStream.write(value & 0xFF);
    }

    public IntIO(int value) {
        // Values outside 0..255 fail here, so getValue, writeTo and compareTo can rely on the
        // range; for example 256 is rejected with a message ending in 256.
        Assert.inRangeInclusive(value, 0L, 255L, label + value);
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return Integer.toString(this.value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IntIO)) {
            return false;
        }
        IntIO intIO = (IntIO) o;
        return this.value == intIO.value;
    }

    @Override
    public int hashCode() {
        // Returning the value itself keeps hashCode consistent with equals, which also compares
        // only value.
        return this.value;
    }

    /**
     * The argument is cast without a check, so a non-IntIO argument throws ClassCastException and
     * null throws NullPointerException.
     */
    public int compareTo(Object other) {
        IntIO intIO = (IntIO) other;
        if (this.value < intIO.value) {
            return -1;
        }
        if (this.value > intIO.value) {
            return 1;
        }
        return 0;
    }

    public void writeTo(OutputStream outputStream) throws IOException {
        IntIO.writeUnsignedByte(this.value, outputStream);
    }

    public static int byteAt(byte[] bytes, int index) {
        // The byte widens with its sign, so 0xFF yields -1 rather than 255, and an index outside
        // the array throws ArrayIndexOutOfBoundsException.
        return bytes[index];
    }

    // First step of the string constant decoding: masks a single character.
    private static char[] unmaskChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            int first = 0;
            chars[first] = (char) (chars[first] ^ 0x6F);
        }
        return chars;
    }

    // Second step of the string constant decoding: XORs each character with a five-value key cycle.
    private static String unmask(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;
        int index = 0;
        while ((length = length) > index) {
            char[] target = buffer;
            int position = index;
            target[position] = (char) (target[position] ^ (index % 5 != 0 ? (index % 5 != 1 ? (index % 5 != 2 ? (index % 5 != 3 ? 111 : 88) : 12) : 87) : 40));
            ++index;
        }
        return new String(buffer).intern();
    }
}
