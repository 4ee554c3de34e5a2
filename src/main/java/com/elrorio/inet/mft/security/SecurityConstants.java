/*
 * Holds one public string constant, computed once at class initialization by the same
 * per-character XOR transform the package's guards use. The private constructor prevents
 * instantiation.
 */
package com.elrorio.inet.mft.security;

public class SecurityConstants {

    public static final String defaultValue = xorDecode(toXorChars(""));

    private SecurityConstants() {
    }

    private static char[] toXorChars(String in) {
        char[] result = in.toCharArray();
        if (result.length == 1) {
            result[0] ^= '~';
        }
        return result;
    }

    private static String xorDecode(char[] chars) {
        int length = chars.length;
        // The key for each character depends on its position modulo 5, and the result is interned.
        for (int i = 0; length > i; i++) chars[i] ^= i % 5 == 0 ? 109 : i % 5 == 1 ? 59 : i % 5 == 2 ? 74 : i % 5 == 3 ? 115 : 126;
        return new String(chars).intern();
    }
}
