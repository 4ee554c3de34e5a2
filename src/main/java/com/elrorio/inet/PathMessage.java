/*
 * Protocol message of type 11 carrying one non-null path. readFrom rebuilds a message by reading a
 * length with UInt32.readValue and then a length-prefixed string in the given encoding, and it
 * records that length. writeTo writes the superclass part and then the path in the same
 * length-prefixed form. accept hands the message to the visitor's PathMessage overload and returns
 * what the visitor produces.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.ProtocolMessage;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Protocol message carrying a path.
 */
public class PathMessage extends ProtocolMessage implements MessageVisitor {

    /**
     * Type id passed to ProtocolMessage by the public constructor.
     */
    public final static int TYPE_ID = 11;
    private final String path;

    private final static String EMPTY_KEY = z(z(""));

    /**
     * Factory method.
     */
    public static ProtocolMessage readFrom(InputStream in, String encoding) throws IOException {
        // Read before the path and stored through setLength; the string's own prefix, not this
        // value, decides how much is read.
        long length = UInt32.readValue(in);
        return new PathMessage(length, LengthPrefixedIO.readString(in, encoding));
    }

    /**
     * Constructor.
     */
    private PathMessage(long messageLength, String path) {

        // Delegating to the public constructor means messages read from a stream get the same type
        // id and null check.
        this(path);
        // Only messages built by readFrom get their length set here.
        setLength(messageLength);
    }

    /**
     * Constructor.
     */
    public PathMessage(String path) {
        super(TYPE_ID);

        // enforce argument checking
        Assert.notNull(path);

        this.path = path;
    }

    /**
     * Property getter
     *
     * @return Returns the path.
     */
    public String getPath() {
        return path;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        // The path follows the superclass fields, in the length-prefixed form that readFrom
        // parses.
        LengthPrefixedIO.writeString(path, encoding, out);
    }

    /**
     * {@inheritDoc}
     */
    public ProtocolMessage accept(RecordVisitor visitor) throws IOException {
        Assert.notNull(visitor);
        // The overload is picked at compile time, so the visitor's PathMessage variant is called.
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        // Text form: the EMPTY_KEY prefix followed by the path.
        return EMPTY_KEY + path;
    }

    private static char[] z(String string) {

        char[] data = string.toCharArray();
        if (data.length == 1) {
            // Only a single-character string is changed, by an XOR with a constant.
            data[0] = (char) (data[0] ^ 1);
        }

        return data;
    }

    private static String z(char[] data) {

        // Each character is XORed with one of five constants picked by index modulo 5, and the
        // result is interned.
        for (int i = 0, length = data.length; i < length; i++) {
            char magic;
            switch (i % 5) {
                case 0:
                    magic = 30;
                    break;
                case 1:
                    magic = 27;
                    break;
                case 2:
                    magic = 103;
                    break;
                case 3:
                    magic = 19;
                    break;
                default:
                    magic = 1;
                    break;
            }
            data[i] = (char) (data[i] ^ magic);
        }

        return new String(data).intern();
    }
}
