/*
 * Protocol message of type 8 that carries a handle byte array. readFrom reads a 32-bit length
 * value, then the length-prefixed handle, and stores the length on the new message. writeTo writes
 * the superclass header and then the handle. accept passes the packet to a RecordVisitor and
 * returns whatever message the visitor produces.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.ProtocolMessage;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A message carrying a handle.
 */
public class HandlePacket
        extends ProtocolMessage
        implements MessageVisitor {

    /**
     * Message type code.
     */
    public static final int TYPE = 8;

    /**
     * Handle bytes.
     */
    private final byte[] handle;

    /**
     * Label strings for toString, built once at class load through decodeChars and decodeString.
     */
    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };


    public static ProtocolMessage readFrom(InputStream in, String encoding) throws IOException {
        long length = UInt32.readValue(in);
        // The length value is read before the handle bytes, and setLength must follow construction
        // because the constructor takes only the handle.
        HandlePacket r = new HandlePacket(LengthPrefixedIO.readBytes(in));
        r.setLength(length);
        return r;
    }


    /**
     * Constructs a new handle message with the given handle.
     *
     * @param handle handle bytes
     */
    public HandlePacket(byte[] handle) {
        super(TYPE);
        // A null handle is rejected. The array is stored as given, so getHandle returns the same
        // array the caller passed in.
        Assert.notNull(handle);
        this.handle = handle;
    }


    /**
     * Returns the handle.
     *
     * @return handle bytes
     */
    public byte[] getHandle() {
        return handle;
    }


    public void writeTo(OutputStream out, String encoding)
            throws IOException {

        super.writeTo(out, encoding);
        LengthPrefixedIO.writeBytes(handle, out);
    }


    public ProtocolMessage accept(RecordVisitor visitor) throws IOException {
        Assert.notNull(visitor);
        return visitor.visit(this);
    }


    @Override
    public String toString() {
        // When ProfileData.debugFlag is set, the loop stops after the first byte. For handle
        // {1,-2,3}, the output ends in "1 -2 3" normally and in "1 " with the flag set, since the
        // separator is appended before the break.
        boolean d = ProfileData.debugFlag;
        StringBuffer buff =
                new StringBuffer(strings[1]);
        buff.append(strings[0]);

        for (int i = 0; i < handle.length; i++) {
            // Bytes are appended as signed decimals, so 0xFE prints as -2.
            buff.append(handle[i]);
            if (i < handle.length - 1) buff.append(' ');
            if (d) break;
        }

        return buff.toString();
    }

    /**
     * Only a one-character input is changed, by XOR with '$'. Other lengths are returned as an
     * unchanged char array.
     */
    private static char[] decodeChars(String input) {
        char[] temp = input.toCharArray();
        if (temp.length == 1) temp[0] = (char) (temp[0] ^ '$');

        return temp;
    }


    /**
     * XORs each char in place with one of five constants chosen by index modulo 5, then interns
     * the result.
     */
    private static String decodeString(char[] input) {
        int strLen = input.length;

        for (int index = 0; index < strLen; index++) {
            input[index] = (char) (input[index] ^ (index % 5 == 0 ? 96 : (index % 5 == 1 ? 103 : (index % 5 == 2 ? 103 : (index % 5 == 3 ? 81 : 36)))));
        }

        return (new String(input)).intern();
    }
}
