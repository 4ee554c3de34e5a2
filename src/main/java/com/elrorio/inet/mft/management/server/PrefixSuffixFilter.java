/*
 * Filename filter that accepts a name when it starts with the prefix given at construction and
 * ends with a fixed suffix built at class load. The directory argument is ignored.
 */
package com.elrorio.inet.mft.management.server;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filename filter accepting names that start with a given prefix and end with a fixed suffix
 */
public class PrefixSuffixFilter implements FilenameFilter {

    private final String prefix;

    /**
     * Built once by decryptString over toXorChars and shared by every instance.
     */
    private static final String suffix = decryptString(
            toXorChars(
                    ""
            )
    );

    /**
     * Constructs filter
     *
     * @param prefix common prefix for tested filenames
     */
    public PrefixSuffixFilter(String prefix) {
        // No null check is made, so a null prefix makes accept throw NullPointerException.
        this.prefix = prefix;
    }

    /**
     * Both tests are case-sensitive: with prefix audit, a name starting audit is tested further,
     * but one starting Audit is rejected.
     */
    public boolean accept(File directory, String name) {
        return name.startsWith(prefix) && name.endsWith(suffix);
    }

    /**
     * Only a one-character input has its character XORed with 101 here.
     */
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 101;
        }
        return chars;
    }

    /**
     * XORs each character with a key picked by index modulo 5 and interns the result.
     */
    private static String decryptString(char[] chars) {
        for (int i = 0, charsLength = chars.length; charsLength > i; i++) {
            final int c;
            switch (i % 5) {
                case 0:
                    c = 22;
                    break;
                case 1:
                    c = 68;
                    break;
                case 2:
                    c = 111;
                    break;
                case 3:
                    c = 64;
                    break;
                default:
                    c = 101;
                    break;
            }
            chars[i] = (char) (chars[i] ^ c);
        }
        return new String(chars).intern();
    }

}
