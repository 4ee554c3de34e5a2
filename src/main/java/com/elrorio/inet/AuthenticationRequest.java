/*
 * Builds an authentication request whose login, password and method name travel as three byte
 * arrays handed to TripleBytesCommand. The String constructor encodes both texts with the static
 * strings value, which is also used to build methodNameBytes, and then delegates to the byte-array
 * constructor.
 */
package com.elrorio.inet;

import com.elrorio.util.StringTools;

public final class AuthenticationRequest extends TripleBytesCommand {


    public AuthenticationRequest(final ClientSessionContext cm, final byte[] login, final byte[] password) {

        super(cm, login, password, methodNameBytes);
    }

    public AuthenticationRequest(final ClientSessionContext cm, final String login, final String password) {

        this(cm, StringTools.encode(login, strings), StringTools.encode(password, strings));
    }

    private static final String strings = decodeString(decodeChars(""));

    public static final String methodName = decodeString(decodeChars(""));

    /**
     * Static fields initialise in the order they are written, so this line needs strings and
     * methodName declared above it; placed higher, it would pass null values to encode.
     */
    public static final byte[] methodNameBytes = StringTools.encode(methodName, strings);

    /**
     * Returns the characters of raw, first XOR-ing a single lone character with 30, before
     * decodeString applies its position-based key.
     */
    private static char[] decodeChars(final String raw) {
        final char[] chars = raw.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 30;
        }
        return chars;
    }

    private static String decodeString(final char[] chars) {
        final char[] c = chars;
        final int i0 = c.length;
        for (int i = 0; i < i0; i++) {
            // Each character is XOR-ed with a key that repeats every five positions (40, 66, 65,
            // 52, 30). Interning the result lets equal texts share one instance.
            c[i] = (char) (c[i] ^ (i % 5 == 0 ? 40 : (i % 5 == 1 ? 66 : (i % 5 == 2 ? 65 : (i % 5 == 3 ? 52 : 30)))));
        }
        return new String(c).intern();
    }
}
