/*
 * A protocol message with type code 105 that carries one non-null ProfileData. readFrom parses the
 * body: a 32-bit length, then the attributes. writeTo emits the superclass output first and then
 * the attributes, so the two methods stay mirror images. A static prefix string is built once by
 * two XOR helpers and is used only by toString.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.ProtocolMessage;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AttributesMessage extends ProtocolMessage {
    public static final int typeCode = 105;
    private final ProfileData attrs;

    public static ProtocolMessage readFrom(InputStream stream, String encoding) throws IOException {
        // The length is read before the attributes and applied after construction, because the
        // constructor takes only the type code and the attributes.
        long length = UInt32.readValue(stream);
        ProtocolMessage message = new AttributesMessage(ProfileData.read(stream, encoding));
        message.setLength(length);
        return message;
    }

    public AttributesMessage(ProfileData attrs) {
        super(typeCode);
        Assert.notNull(attrs);
        this.attrs = attrs;
    }

    public ProfileData getAttrs() {
        return attrs;
    }

    public void writeTo(OutputStream outputStream, String encoding) throws IOException {
        // The superclass output must come first so that the attributes follow it on the stream.
        super.writeTo(outputStream, encoding);
        attrs.write(outputStream, encoding);
    }

    private static final String strings = fromXorChars(toXorChars(""));

    public String toString() {
        return strings + attrs;
    }

    /**
     * Only a one-character input is altered, XORed with 0x53. Any other length is returned
     * unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] xorChars = s.toCharArray();

        if(xorChars.length == 1) {
            xorChars[0] = (char) (0x53 ^ xorChars[0]);
        }

        return xorChars;
    }

    private static String fromXorChars(char[] xorChars) {
        for(int i = 0, count = xorChars.length; count > i; i++) {
            int xor;

            // The key cycles every five positions, so positions 0 and 5 both use 0x11 and position
            // 4 uses 0x53.
            switch(i % 5) {
                case 0:
                    xor = 0x11;
                    break;

                case 1:
                    xor = 0x11;
                    break;

                case 2:
                    xor = 0x0b;
                    break;

                case 3:
                    xor = 0x61;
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
