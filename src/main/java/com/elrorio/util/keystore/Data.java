/*
 * Reads and writes length-prefixed fields: a Uint32 length followed by that many bytes. Strings
 * are converted with a caller-given encoding through StringTools. Reading checks the length
 * against zero and MAX_LENGTH before allocating, so a corrupt prefix is rejected instead of
 * causing a huge allocation.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Data {

    // Maximum accepted value length (10 MB)
    private static final int MAX_LENGTH = 10485760;
    public static byte[] readValue(InputStream in) throws IOException {
        int length = readLength(in);
        // readLength casts the Uint32 to int, so a stored value above Integer.MAX_VALUE arrives
        // negative and is caught here; for example, 0xFFFFFFFF becomes -1.
        if (length < 0) throw new IOException(strings[1] + length);
        // MAX_LENGTH is 10 * 1024 * 1024 = 10485760 bytes; a prefix of 10485761 is refused.
        if (length > MAX_LENGTH) throw new IOException(strings[0] + length + strings[2] + MAX_LENGTH);
        byte[] buffer = new byte[length];
        IOTools.read(buffer, 0, buffer.length, in);
        return buffer;
    }

    public static String readValue(InputStream in, String encoding) throws IOException {
        return StringTools.decode(readValue(in), encoding);
    }

    public static void writeValue(byte[] buffer, OutputStream out) throws IOException {
        writeValue(buffer, 0, buffer.length, out);
    }

    /**
     * Writing does not check MAX_LENGTH, so a value longer than 10485760 bytes can be written but
     * will be refused when read back.
     */
    public static void writeValue(byte[] buffer, int offset, int length, OutputStream out) throws IOException {
        writeLength(length, out);
        out.write(buffer, offset, length);
    }

    public static void writeValue(String value, String encoding, OutputStream out) throws IOException {
        writeValue(StringTools.encode(value, encoding), out);
    }

    private static int readLength(InputStream in) throws IOException {
        // The cast to int can wrap large unsigned values into negative numbers, which readValue
        // checks for.
        return (int) Uint32.readValue(in);
    }

    private static void writeLength(long length, OutputStream out) throws IOException {
        Uint32.writeValue(length, out);
    }

    private static final String[] strings = {
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer(""))};

    private static char[] toCharBuffer(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x3b;
        return chars;
    }

    // XORs each character with a key that cycles every five positions
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 88; break;
                case 1: key = 62; break;
                case 2: key = 115; break;
                case 3: key = 44; break;
                default: key = 59; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
