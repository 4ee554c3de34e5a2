/*
 * Protocol message whose serialized form is the HandlePacket data followed by an ExtendedFlags
 * block. writeTo lets the parent write its fields first and then appends the flags; readFrom reads
 * the length value, the length-prefixed data and then the flags in that order, and sets the length
 * on the message it builds.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.ProtocolMessage;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Specialized message data element that has an extended flag field.
 *
 */
public class FlaggedMessage extends HandlePacket {
    private final ExtendedFlags flags;
    /**
     * Text placed between the parent's string form and the flags in toString.
     */
    private static final String label = decode(prepare(""));

    public FlaggedMessage(byte[] data, ExtendedFlags flags) {
        super(data);
        // Flags are required because writeTo and toString use them without a null check.
        Assert.notNull(flags);
        this.flags = flags;
    }

    public ExtendedFlags getFlags() {
        return flags;
    }

    @Override
    public void writeTo(OutputStream os, String encoding) throws IOException {
        super.writeTo(os, encoding);

        // Flags must come after the parent's fields, matching the order readFrom reads them in.
        flags.write(os);
    }

    @Override
    public String toString() {
        return super.toString() + label +
               flags;
    }

    public static ProtocolMessage readFrom(InputStream is, String encoding)
                                  throws IOException {
        long                    length = UInt32.readValue(is);
        byte[]                  data   = LengthPrefixedIO.readBytes(is);
        ExtendedFlags flags  = (ExtendedFlags) ExtendedFlags.readFlags(is,
                                                                     encoding);
        ProtocolMessage msg    = new FlaggedMessage(data, flags);

        // The length read from the stream is stored on the message, not recomputed from the data.
        msg.setLength(length);

        return msg;
    }

    /**
     * Turns a masked constant into characters; a single character gets an extra XOR.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // One-character constants receive this XOR before the per-position keys in decode.
            chars[0] ^= 0x63;
        }
        return chars;
    }

    /**
     * Unmasks an XOR-masked string constant.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Keys cycle by i % 5, so index 5 reuses the index-0 key 114.
            switch (i % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 99;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
