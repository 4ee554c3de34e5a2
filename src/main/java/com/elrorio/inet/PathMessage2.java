/*
 * A protocol message with type code 17 that carries one non-null path string. readFrom parses a
 * 32-bit length and then a length-prefixed string in the given encoding. writeTo writes the
 * superclass output followed by that string. accept dispatches to the visitor's overload for this
 * class and returns the visitor's result.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.ProtocolMessage;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathMessage2 extends ProtocolMessage implements MessageVisitor {
    public static final int typeCode = 17;
    private final String path;

    public static ProtocolMessage readFrom(InputStream stream, String encoding) throws IOException {
        // The length comes first on the stream but can only be stored once the message exists, so
        // it is applied after construction.
        long length = UInt32.readValue(stream);
        ProtocolMessage message = new PathMessage2(LengthPrefixedIO.readString(stream, encoding));
        message.setLength(length);
        return message;
    }

    public PathMessage2(String path) {
        super(typeCode);
        Assert.notNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void writeTo(OutputStream outputStream, String encoding) throws IOException {
        super.writeTo(outputStream, encoding);
        // The path is written length-prefixed, which is what readFrom's readString expects.
        LengthPrefixedIO.writeString(path, encoding, outputStream);
    }

    public ProtocolMessage accept(RecordVisitor visitor) throws IOException {
        Assert.notNull(visitor);
        // Double dispatch: the visitor picks its handling from the static type PathMessage2, and
        // its return value is passed straight back to the caller.
        return visitor.visit(this);
    }

    /**
     * A prefix built once at class load from the XOR helpers and used only by toString.
     */
    private static final String strings = fromXorChars(toXorChars(""));

    public String toString() {
        return strings + path;
    }

    private static char[] toXorChars(String s) {
        char[] xorChars = s.toCharArray();

        // Only single-character input is changed, XORed with 0x53.
        if(xorChars.length == 1) {
            xorChars[0] = (char) (0x53 ^ xorChars[0]);
        }

        return xorChars;
    }

    private static String fromXorChars(char[] xorChars) {
        for(int i = 0, count = xorChars.length; count > i; i++) {
            int xor;

            // Index 4 falls to the default key 0x53, and index 9 does as well.
            switch(i % 5) {
                case 0:
                    xor = 0x03;
                    break;

                case 1:
                    xor = 0x34;
                    break;

                case 2:
                    xor = 0x4d;
                    break;

                case 3:
                    xor = 0x74;
                    break;

                default:
                    xor = 0x53;
                    break;
            }

            xorChars[i] = (char) (xorChars[i] ^ xor);
        }

        return new String(xorChars).intern();
    }
}
