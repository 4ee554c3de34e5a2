/*
 * Protocol message of type 19 holding one path string. writeTo appends the path, as a
 * length-prefixed string in the given encoding, after the parent's fields; readFrom reads a length
 * value first, then the path, and stores that length on the new message. accept hands the message
 * to the visitor treated as a Resolver.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.ProtocolMessage;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Message carrying a single path string.
 *
 */
public class PathMessage3 extends ProtocolMessage implements MessageVisitor {
    public static final int TYPE = 19;
    private final String path;
    private static final String label = decode(prepare(""));

    public PathMessage3(String path) {
        super(TYPE);
        // A null path is rejected so writeTo and toString can use it without checks.
        Assert.notNull(path);

        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeTo(OutputStream os, String encoding) throws IOException {
        // Parent fields come first; readFrom expects the length value before the path.
        super.writeTo(os, encoding);
        LengthPrefixedIO.writeString(path, encoding, os);
    }

    public ProtocolMessage accept(RecordVisitor visitor) throws IOException {
        Assert.notNull(visitor);

        // The visitor must also be a Resolver, otherwise the cast throws ClassCastException.
        return ((Resolver) visitor).resolve(this);
    }

    @Override
    public String toString() {
        // The label constant is prefixed to the raw path.
        return label + path;
    }

    public static ProtocolMessage readFrom(InputStream is, String encoding)
                                  throws IOException {
        long           length = UInt32.readValue(is);
        ProtocolMessage msg = new PathMessage3(LengthPrefixedIO.readString(is, encoding));

        msg.setLength(length);

        return msg;
    }

    /**
     * Turns a masked constant into characters; a single character gets an extra XOR.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character constant gets XOR 0x42 before decode applies the position keys.
            chars[0] ^= 0x42;
        }
        return chars;
    }

    /**
     * Unmasks an XOR-masked string constant.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is chosen by i % 5; index 3 and index 8 both use key 1.
            switch (i % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 66;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
