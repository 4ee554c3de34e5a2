/*
 * Represents message type 10, which carries an opaque handle together with a ProfileData attribute
 * block. readFrom reads a 32-bit length value, then the length-prefixed handle, then the
 * attributes, and stores the length on the new message. writeTo writes the superclass part and
 * then the handle and attributes in the same order. accept lets a RecordVisitor handle this
 * message type, and toString renders the handle bytes and the attributes.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.ProtocolMessage;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHandleMessage extends ProtocolMessage implements MessageVisitor {

    public static final int TYPE_ID = 10;

    public static ProtocolMessage readFrom(InputStream in, String encoding) throws IOException {
        // Field order here (length, handle, attributes) must match what writeTo emits after the
        // superclass part.
        long length = UInt32.readValue(in);
        byte[] handle = LengthPrefixedIO.readBytes(in);
        ProfileData attrs = ProfileData.read(in, encoding);
        ProtocolMessage message = new FileHandleMessage(handle, attrs);
        // The length comes from the wire rather than being computed from the parsed fields.
        message.setLength(length);
        return message;
    }

    private final byte[] handle;
    private final ProfileData attrs;

    public FileHandleMessage(byte[] handle, ProfileData attrs) {
        super(TYPE_ID);
        Assert.notNull(handle);
        Assert.notNull(attrs);
        // The array is stored by reference, and getHandle returns that same array, so changes made
        // by a caller are visible in this message.
        this.handle = handle;
        this.attrs = attrs;
    }

    public byte[] getHandle() {
        return handle;
    }

    public ProfileData getAttrs() {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        LengthPrefixedIO.writeBytes(handle, out);
        attrs.write(out, encoding);
    }

    /**
     * Double dispatch: visitor.visit(this) selects the FileHandleMessage overload, and the
     * visitor's returned message is passed back to the caller.
     */
    public ProtocolMessage accept(RecordVisitor visitor) throws IOException {
        Assert.notNull(visitor);
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        boolean debugFlag = ProfileData.debugFlag;
        StringBuffer sb = new StringBuffer();
        sb.append(MESSAGES[2]);
        sb.append(MESSAGES[0]);
        // Bytes print as signed decimals separated by spaces; when debugFlag is set, only the
        // first byte is printed.
        for(int i = 0; i < handle.length; i++) {
            sb.append(handle[i]);
            if(i < handle.length - 1) {
                sb.append(' ');
            }
            if(debugFlag) {
                break;
            }
        }
        sb.append(MESSAGES[1]).append(attrs);
        return sb.toString();
    }

    private static final String[] MESSAGES = {
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))
    };

    private static char[] toXorChars(String s) {
        char[] a = s.toCharArray();
        if(a.length == 1) {
            a[0] ^= 27;
        }
        return a;
    }

    // XOR-decodes an obfuscated string constant with a five-byte rolling key
    private static String fromXorChars(char[] c) {
        for(int i = 0, l = c.length; i < l; i++) {
            char b = c[i];
            switch(i % 5) {
            case 0:
                b ^= 106;
                break;
            case 1:
                b ^= 97;
                break;
            case 2:
                b ^= 21;
                break;
            case 3:
                b ^= 117;
                break;
            default:
                b ^= 27;
                break;
            }
            c[i] = b;
        }
        return new String(c).intern();
    }

}
