/*
 * ProtocolMessage with tag 16 that carries a path. readFrom reads a 4-byte unsigned value and then
 * a length-prefixed string in the given encoding. writeTo writes the superclass fields and then
 * the path. accept hands the record to a RecordVisitor and returns the ProtocolMessage the visitor
 * gives back.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.ProtocolMessage;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileRecord2 extends ProtocolMessage implements MessageVisitor {
    public static final int TAG = 16;
    private final String path;

    public static ProtocolMessage readFrom(InputStream in, String encoding)
            throws IOException {
        // Read order is fixed: the 4-byte value first, then the path string.
        final long timestamp = UInt32.readValue(in);
        final String path = LengthPrefixedIO.readString(in, encoding);

        return new FileRecord2(timestamp, path);
    }

    /**
     * The value read first is stored through setLength after the public constructor has set the
     * tag and path.
     */
    private FileRecord2(final long timestamp, String path) {
        this(path);
        setLength(timestamp);
    }

    public FileRecord2(String path) {
        super(TAG);
        Assert.notNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void writeTo(OutputStream out, String encoding)
            throws IOException {
        super.writeTo(out, encoding);
        // The path follows whatever the superclass wrote, matching the order readFrom expects.
        LengthPrefixedIO.writeString(path, encoding, out);
    }

    public ProtocolMessage accept(RecordVisitor visitor)
            throws IOException {
        // A null visitor is rejected before dispatch.
        Assert.notNull(visitor);
        return visitor.visit(this);
    }

    /**
     * Decoded once at class load, then prepended to the path by toString.
     */
    private static final String prefix = fromXorChars(toXorChars(""));

    public String toString() {
        return prefix + path;
    }

    private static char[] toXorChars(String in) {
        char[] chars = in.toCharArray();
        if (chars.length == 1){
            chars[0] ^= 1;
        }
        return chars;
    }

    /**
     * XORs each char with a key cycled by index modulo 5 and interns the result.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 12;
                    break;
                case 1:
                    chars[i] ^= (char) 46;
                    break;
                case 2:
                    chars[i] ^= (char) 92;
                    break;
                case 3:
                    chars[i] ^= (char) 108;
                    break;
                default:
                    chars[i] ^= (char) 1;
            }
        }
        return new String(chars).intern();
    }
}
