/*
 * Message with tag 2 whose body is a single byte array. writeTo writes the base tag and then the
 * bytes. readFrom rebuilds the message from either an InputStream or a ByteSource. accept passes
 * the message to a PacketVisitor and returns the visitor's answer.
 */
package com.elrorio.inet;

import com.elrorio.inet.transfer.BuildFlags;
import com.elrorio.inet.transfer.ByteSource;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataMessage extends AbstractMessage implements MessageFilter {
    public static final int TAG = 2;
    private final byte[] data;

    /**
     * Any exception while reading yields a message with an empty array, so a truncated stream
     * gives an empty message rather than an error.
     */
    public static DataMessage readFrom(InputStream in) {
        byte[] data;
        try {
            data = LengthPrefixedIO.readBytes(in);
            return new DataMessage(data);
        } catch (Exception e) {
            return new DataMessage(new byte[0]);
        }
    }

    /**
     * Unlike the stream form, this one lets IOException from the source propagate.
     */
    public static AbstractMessage readFrom(ByteSource in) throws IOException {
        Assert.notNull(in);
        byte[] data = in.readByteArray();
        return new DataMessage(data);
    }

    public DataMessage(byte[] data) {
        super(TAG);
        Assert.notNull(data);
        // Stored as given, not copied, so later changes to the caller's array show through
        // getData.
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        LengthPrefixedIO.writeBytes(data, out);
    }

    public void writeTo(BuildFlags flags) throws IOException {
        super.writeTo(flags);
        flags.writeBytes(data);
    }

    public boolean accept(PacketVisitor packetVisitor) {
        return packetVisitor.visit(this);
    }

    /**
     * Decoded once at class load by the helpers below, then returned by toString.
     */
    private static final String label = fromXorChars(toCharKey(""));

    public String toString() {
        return label;
    }

    /**
     * A one-char input is XORed with 42; other lengths pass through unchanged.
     */
    private static char[] toCharKey(String in) {
        char[] chars = in.toCharArray();
        if (chars.length == 1){
            chars[0] ^= 42;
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
                    chars[i] ^= 35;
                    break;
                case 1:
                    chars[i] ^= (char) 116;
                    break;
                case 2:
                    chars[i] ^= (char) 91;
                    break;
                case 3:
                    chars[i] ^= (char) 12;
                    break;
                default:
                    chars[i] ^= (char) 42;
            }
        }
        return new String(chars).intern();
    }
}
