/*
 * Message of type 102 that carries an opaque byte array. readFrom reads a 32-bit length and then a
 * length-prefixed byte block, and builds the message through the private constructor, which also
 * records that length. writeTo runs the superclass write first and then emits the same byte block.
 * toString joins the bytes as decimal numbers after a fixed prefix.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.ProtocolMessage;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HandleMessage extends ProtocolMessage
{

    public static final int HANDLE_TYPE = 102;

    public static ProtocolMessage readFrom(InputStream in, String encoding) throws IOException
    {
        // The encoding argument is not used by this message type, and the length is read before
        // the handle bytes.
        long len = UInt32.readValue(in);
        byte[] handle = LengthPrefixedIO.readBytes(in);
        return new HandleMessage(len, handle);
    }

    /**
     * Only readFrom calls this, so a decoded message keeps the length it read from the stream.
     */
    private HandleMessage(long len, byte[] handle)
    {
        this(handle);
        setLength(len);
    }

    public HandleMessage(byte[] handle)
    {
        super(HANDLE_TYPE);
        // A null handle is rejected. The array is stored as given, not copied, so later changes by
        // the caller show through getHandle.
        Assert.notNull(handle);
        this.handle = handle;
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    public byte[] getHandle()
    {
        return handle;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException
    {
        super.writeTo(out, encoding);
        LengthPrefixedIO.writeBytes(handle, out);
    }

    @Override
    public String toString()
    {
        boolean tagEquals = ProfileData.debugFlag;
        StringBuffer result = new StringBuffer(strings[0]);
        result.append(strings[1]);
        // Bytes print as signed decimals separated by single spaces: {1, -2, 3} gives "1 -2 3"
        // after the prefix. When ProfileData.debugFlag is set, the loop stops after the first
        // byte.
        for(int tag = 0; tag < handle.length; tag++)
        {
            result.append(handle[tag]);
            if(tag < handle.length - 1)
                result.append(' ');
            if(tagEquals)
                break;
        }

        return result.toString();
    }

    // XOR-decodes an obfuscated string literal
    private static char[] decodeChars(String string)
    {
        char chars[] = string.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x22;
        return chars;
    }

    /**
     * Walks the array from the last index down, XORing each char with one of five keys chosen by
     * index mod 5, then interns the result.
     */
    private static String decodeString(char chars[])
    {
        for(int flags = chars.length; flags-- > 0;)
        {
            char c = chars[flags];
            switch(flags % 5)
            {
            case 0:
                c ^= 0x3c;
                break;

            case 1:
                c ^= 0x41;
                break;

            case 2:
                c ^= 0x25;
                break;

            case 3:
                c ^= 0x4e;
                break;

            case 4:
                c ^= 0x22;
                break;
            }
            chars[flags] = c;
        }

        return (new String(chars)).intern();
    }

    /**
     * Never null after construction, because the public constructor asserts it.
     */
    private final byte handle[];
    private static final String strings[] = {
        decodeString(decodeChars("")), decodeString(decodeChars(""))
    };

}
