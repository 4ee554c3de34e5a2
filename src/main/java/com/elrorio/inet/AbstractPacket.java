package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base class of packet codecs.
 */
public abstract class AbstractPacket {
    protected static final String SEPARATOR = " ";
    protected static final String charset;
    protected static final char NEWLINE = '\n';
    public static boolean verbose;
    private static final String encodedName = decodeString(toCharKey(""));

    static {
        charset = decodeString(toCharKey(""));
    }

    /**
     * Returns the packet type.
     *
     * @return the packet type.
     */
    public abstract byte getTypeCode();

    /**
     * Returns the packet class.
     *
     * @return the packet class.
     */
    public abstract Class getPacketClass();

    /**
     * Reads the packet body.
     *
     * @param in the input stream.
     * @return the marker.
     * @throws java.io.IOException if there is an input error.
     */
    public abstract Marker read(InputStream in) throws IOException;

    /**
     * Writes the packet body.
     *
     * @param command the command.
     * @param out     the output stream.
     * @throws java.io.IOException if there is an output error.
     */
    public abstract void write(Marker command, OutputStream out) throws IOException;

    /**
     * Reads a line from the input stream.
     *
     * @param in the input stream.
     * @return the string representing the line.
     * @throws java.io.IOException if there is an input error.
     */
    protected String readLine(final InputStream in) throws IOException {
        final boolean verbose = AbstractPacket.verbose;
        final ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (; ; ) {
            final int b = in.read();
            if (b <= -1 || b == NEWLINE) {
                break;
            }
            line.write(b);
            if (verbose) {
                break;
            }
        }
        return new String(line.toByteArray(), charset);
    }

    /**
     * Invoked by subclasses to ensure the command is valid.
     *
     * @param command the command.
     */
    protected void checkType(final Marker command) {
        Assert.areEqual(command.getClass(), getPacketClass(), encodedName);
    }

    private static char[] toCharKey(String s) {
        char[] key = s.toCharArray();
        if (key.length == 1) {
            key[0] = (char) ((int) key[0] ^ 0x25);
        }
        return key;
    }

    private static String decodeString(char[] key) {
        char[] string = key;
        for (int i = 0, b = key.length; i < b; i++) {
            switch (i % 5) {
                case 0:
                    string[i] ^= 0x7c;
                    break;
                case 1:
                    string[i] ^= 0x7f;
                    break;
                case 2:
                    string[i] ^= 0x42;
                    break;
                case 3:
                    string[i] ^= 0x40;
                    break;
                default:
                    string[i] ^= 0x25;
                    break;
            }
        }
        return new String(string).intern();
    }
}
