/*
 * Protocol message with type id 103 that carries a byte array. readFrom reads a uint32 length and
 * then length-prefixed bytes, and the length is stored on the message after construction. writeTo
 * writes the superclass part first and then the bytes with a length prefix. The public
 * constructors copy the given range, so later changes to the caller's buffer do not reach the
 * message.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.ProtocolMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataMessage2 extends ProtocolMessage {

    public static final int TYPE_ID = 103;

    private final byte[] data;

    public static ProtocolMessage readFrom(InputStream in, String s) throws IOException {
        // The length is read before the bytes and applied through setLength once the message
        // exists.
        long length = UInt32.readValue(in);
        return new DataMessage2(length, LengthPrefixedIO.readBytes(in));
    }

    private DataMessage2(long length, byte[] data) {
        this(data);
        setLength(length);
    }

    public DataMessage2(byte[] buffer) {
        // Copies the whole buffer; a null buffer throws NullPointerException from reading its
        // length.
        this(buffer, 0, buffer.length);
    }

    public DataMessage2(byte[] buffer, int offset, int length) {
        super(TYPE_ID);
        this.data = new byte[length];
        // A range past the end of the buffer throws IndexOutOfBoundsException, and a negative
        // length fails earlier when the array is allocated.
        System.arraycopy(buffer, offset, data, 0, data.length);
    }

    public byte[] getData() {
        // Returns the internal array itself, so changes made by a caller alter the message.
        return data;
    }

    @Override
    public void writeTo(OutputStream out, String s) throws IOException {
        super.writeTo(out, s);
        // The bytes must follow the superclass fields, in the same order readFrom reads them.
        LengthPrefixedIO.writeBytes(data, out);
    }

    @Override
    public String toString() {
        // Returns a fixed text that does not include the data.
        return strings;
    }
    
    private static final String strings;
    static {
        strings = fromXorChars(toXorChars(""));
    }
    
    /**
     * For a one-character string, XORs that character with 0x0e; other lengths are returned
     * unchanged.
     */
    private static char[] toXorChars(String string) {
        char ac[] = string.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= 0xe;
        } 
        return ac;
    }

    /**
     * XORs each character in place with a key chosen by index modulo 5 and returns the interned
     * string.
     */
    private static String fromXorChars(char[] ac) {
        int i = ac.length;
        char[] ac1 = ac;
        for (int j = 0; (i = ac1.length) > j; j++) {
            char[] ac2 = ac1;
            int k = j;
            char c = ac2[k];
            char c1;
            switch (j % 5) {
                case 0:
                    c1 = '4';
                    break;
                case 1:
                    c1 = '(';
                    break;
                case 2:
                    c1 = 'q';
                    break;
                case 3:
                    c1 = 'u';
                    break;
                default:
                    c1 = '\016';
                    break;
            }
            ac2[k] = (char)(c ^ c1);
        }
        return new String(ac1).intern();
    }
}
