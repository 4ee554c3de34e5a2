/*
 * Path request that also carries a required ExtendedFlags value. readFrom reads a length, a
 * directory string in the given encoding and then the flags, and records the length with
 * setLength. writeTo appends the flags after the superclass output, keeping them last as readFrom
 * expects.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.ProtocolMessage;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ExecutionFlags extends PathRequest {

    private final ExtendedFlags flags;
    private static final String flagsLabel = decodeString(decodeChars(""));

    public static ProtocolMessage readFrom(InputStream in, String encoding) throws IOException {
        // This length is only recorded on the result and is not used to size the reads that
        // follow.
        long headerLength = UInt32.readValue(in);
        String directory = LengthPrefixedIO.readString(in, encoding);
        // The cast throws ClassCastException if readFlags returns a different type.
        ExtendedFlags flags = (ExtendedFlags)ExtendedFlags.readFlags(in, encoding);
        ProtocolMessage entry = new ExecutionFlags(directory, flags);
        entry.setLength(headerLength);
        return entry;
    }

    public ExecutionFlags(String dir, ExtendedFlags flags) {
        super(dir);
        // The flags are checked with Assert.notNull, so getFlags and writeTo use them without a
        // null check.
        Assert.notNull(flags);
        this.flags = flags;
    }

    public ExtendedFlags getFlags() {
        return flags;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        flags.write(out);
    }

    @Override
    public String toString() {
        return super.toString() + flagsLabel + flags;
    }
    
    /**
     * A single-character input gets an extra XOR with the key's last value before decodeString
     * runs.
     */
    private static char[] decodeChars(final String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x56);
        }
        return chars;
    }
    
    // XORs each char with a repeating five-value key.
    private static String decodeString(final char[] chars) {
        char[] result = chars;
        for (int i = 0, length = result.length; i < length; ++i) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 0x0073;
                    break;
                case 1:
                    mask = 0x0017;
                    break;
                case 2:
                    mask = 0x001b;
                    break;
                case 3:
                    mask = 0x0025;
                    break;
                default:
                    mask = 0x0056;
                    break;
            }
            result[i] = (char)(result[i] ^ mask);
        }
        return new String(result).intern();
    }
}
