package com.elrorio.inet;

import com.elrorio.inet.session.ProtocolMessage;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The version message.
 */
public class VersionMessage extends ProtocolMessage implements MessageVisitor {
    /**
     * Type code of this message.
     */
    public static final int PROTOCOL_VERSION = 1;
    private final int version;
    private static final String encodedName = decodeString(toCharKey(""));

    /**
     * Reads the message from the specified input stream.
     *
     * @return the version message.
     * @throws java.io.IOException if there is an error reading the message.
     */
    public static ProtocolMessage readFrom(final InputStream in, String charset) throws IOException {
        return new VersionMessage(UInt32.readInt(in));
    }

    public VersionMessage(final int version) {
        super(PROTOCOL_VERSION);
        this.version = version;
    }

    /**
     * Returns the version.
     *
     * @return the protocol version.
     */
    public int getVersion() {
        return (version);
    }

    /**
     * Writes this message to the specified output stream.
     *
     * @param out     the output stream for the message.
     * @param charset the name of the charset
     * @throws java.io.IOException if there is an error writing the message.
     */
    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        Assert.notNull(out);
        IntIO.writeUnsignedByte(typeId, out);
        UInt32.writeInt(version, out);
    }

    public ProtocolMessage accept(RecordVisitor visitor) throws IOException {
        Assert.notNull(visitor);
        return (visitor.visit(this));
    }

    @Override
    public String toString() {
        return encodedName + version;
    }

    private static char[] toCharKey(String s) {
        char[] key = s.toCharArray();
        if (key.length == 1) {
            key[0] = (char) ((int) key[0] ^ 0x73);
        }
        return key;
    }

    private static String decodeString(char[] key) {
        char[] string = key;
        for (int i = 0, b = key.length; i < b; i++) {
            switch (i % 5) {
                case 0:
                    string[i] ^= 0x50;
                    break;
                case 1:
                    string[i] ^= 0x1a;
                    break;
                case 2:
                    string[i] ^= 0xf;
                    break;
                case 3:
                    string[i] ^= 0x1f;
                    break;
                default:
                    string[i] ^= 0x73;
                    break;
            }
        }
        return new String(string).intern();
    }
}
