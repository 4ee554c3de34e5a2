/*
 * Protocol message with type id 7 that carries one path. readFrom parses an unsigned 32-bit value
 * and then a length-prefixed string in the given encoding, and records the value with setLength.
 * writeTo lets the superclass write first and then appends the path in the same encoding. accept
 * hands the message to a RecordVisitor and returns the reply message the visitor produces.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.ProtocolMessage;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathRequest extends ProtocolMessage implements MessageVisitor {
    public static final int TYPE_ID = 7;
    private final String path;
    private static final String strings = decrypt(toXorChars(""));
    /**
     * The first value is stored with setLength and does not limit the string read, because the
     * string carries its own length prefix.
     */
    public static ProtocolMessage readFrom(InputStream in, String encoding) throws IOException {
        long length = UInt32.readValue(in);
        String path = LengthPrefixedIO.readString(in, encoding);
        PathRequest pathCodec = new PathRequest(path);
        pathCodec.setLength(length);
        return pathCodec;
    }

    public PathRequest(String path) {
        super(TYPE_ID);
        // A null path fails the assertion, so getPath never returns null.
        Assert.notNull(path);
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        LengthPrefixedIO.writeString(this.path, encoding, out);
    }

    /**
     * A null visitor is rejected before dispatch. The visit overload is chosen at compile time
     * from this class's type.
     */
    public ProtocolMessage accept(RecordVisitor visitor) throws IOException {
        Assert.notNull(visitor);
        return visitor.visit(this);
    }
    
    @Override
    public String toString() {
        return strings + this.path;
    }
    
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 43;
        }
        return chars;
    }

    private static String decrypt(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            chars[i] ^= (i % 5) == 0 ? 53 : 
                (i % 5) == 1 ? 88 : (i % 5) == 2 ? 44 : (i % 5) == 3 ? 86 : 43;
        }
        return new String(chars).intern();
    }
}
