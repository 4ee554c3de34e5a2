/*
 * Filename filter that accepts a directory entry only when its name ends with a fixed class-level
 * suffix. It keeps no state, so one instance can serve any number of listings.
 */
package com.elrorio.inet.mft.audit.logging;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts file names ending with a fixed suffix.
 *
 */
final class LogFileFilter implements FilenameFilter {

    /**
     * The private constructor leaves creation to the package-visible constructor below, which
     * takes a ConstructorToken.
     */
    private LogFileFilter() { }

    public boolean accept(File directory, String name) {
        return name.endsWith(suffix);
    }

    LogFileFilter(ConstructorToken ctorToken) {
        this();
    }

    private static final String suffix = xorDecode(
            toXorChars(""));

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 42);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; ++i) {
            chars[i] = (char)(chars[i] ^ (char) (i%5 == 0? 18 : i%5 == 1? 85 : i%5 == 2? 88 : i%5 == 3? 66 : 42));
        }
        return new String(chars).intern();
    }
}
