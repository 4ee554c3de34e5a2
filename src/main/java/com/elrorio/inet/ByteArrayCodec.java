/*
 * Codec that writes and reads the body of a BinaryCommand2 as a single length-prefixed byte array
 * through LengthPrefixedIO. getTypes lists BinaryCommand2 as its only handled class. writeBody
 * casts its argument to that class, and readBody rebuilds it from the stream. The connection, id
 * and boolean passed to readBody go into the new command unchanged.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ByteArrayCodec implements MessageCodec3 {

    public String getName() {
        // Returns the fixed name built once in the static initializer.
        return strings;
    }

    public Class[] getTypes() {
        // Builds a new array on each call, so callers can change the result without affecting the
        // codec.
        return new Class[] {
            BinaryCommand2.class 
        };
    }

    public void writeBody(LimitedRequest command, OutputStream out) throws IOException {
        // Throws ClassCastException for any command that is not a BinaryCommand2.
        LengthPrefixedIO.writeBytes(((BinaryCommand2) command).getData(), out);
    }

    public LimitedRequest readBody(ClientSessionContext connection, long id, boolean b, InputStream in) throws IOException {
        byte[] data = LengthPrefixedIO.readBytes(in);
        return new BinaryCommand2(connection, id, b, data);
    }
    
    /**
     * Codec name computed once when the class loads.
     */
    private static final String strings;
    static {
        strings = ByteArrayCodec.decode(ByteArrayCodec.decode(""));
    }
    
    /**
     * For a one-character string, XORs that character with 0x21; any other length is returned
     * unchanged.
     */
    private static char[] decode(String string) {
        char ac[] = string.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= 0x21;
        }
        return ac;
    }

    /**
     * XORs each character in place with a key chosen by index modulo 5 and returns the interned
     * string.
     */
    private static String decode(char[] ac) {
        int i = ac.length;
        char[] ac1 = ac;
        for (int j = 0; (i = ac1.length) > j; j++) {
            char[] ac2 = ac1;
            int k = j;
            char c = ac2[k];
            char c1;
            switch (j % 5) {
                case 0:
                    c1 = 'r';
                    break;
                case 1:
                    c1 = 'J';
                    break;
                case 2:
                    c1 = '\023';
                    break;
                case 3:
                    c1 = 'S';
                    break;
                default:
                    c1 = '!';
                    break;
            }
            ac2[k] = (char)(c ^ c1);
        }
        return new String(ac1).intern();
    }
}
