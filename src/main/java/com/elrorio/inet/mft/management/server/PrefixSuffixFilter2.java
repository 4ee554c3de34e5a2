/*
 * Filename filter that accepts a name only if it starts with one fixed string and ends with
 * another. Both strings are built once at class load by the XOR helpers below.
 */
package com.elrorio.inet.mft.management.server;

import java.io.File;
import java.io.FilenameFilter;

final class PrefixSuffixFilter2 implements FilenameFilter {
    private static final String[] filterStrings = new String[]{
            xorDecode(xorChars("")),
            xorDecode(xorChars(""))
    };

    PrefixSuffixFilter2() {
    }

    /**
     * The directory argument is ignored. Both checks must pass: the prefix is filterStrings[1] and
     * the suffix is filterStrings[0].
     */
    public boolean accept(File fin, String name) {
        return name.startsWith(filterStrings[1]) && name.endsWith(filterStrings[0]);
    }

    /**
     * Only a one-char input is XORed here, with 0x54, before xorDecode runs.
     */
    private static char [] xorChars(String in) {
        char[] chars = in.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x54);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by index mod 5: 0x44, 0x70, 0x09, 0x02, then 0x54.
     * The result is interned.
     */
    private static String xorDecode(char [] chars) {
        for(int i = 0, n=chars.length;i<n;i++) {
            switch (i % 5) {
                case 0: {
                    chars[i] = (char) (chars[i] ^ 0x44);
                    break;
                }
                case 1: {
                    chars[i] = (char) (chars[i] ^ 0x70);
                    break;
                }
                case 2: {
                    chars[i] = (char) (chars[i] ^ 0x09);
                    break;
                }
                case 3: {
                    chars[i] = (char) (chars[i] ^ 0x02);
                    break;
                }
                default: {
                    chars[i] = (char) (chars[i] ^ 0x54);
                }
            }
        }
        return new String(chars).intern();
    }

}
