/*
 * Accepts only regular files whose name ends with the fixed suffix in jarExtension; it is the
 * default filter of ManifestClassProvider.
 */
package com.elrorio.util.jar;

import java.io.File;
import java.io.FileFilter;

public class JarFileFilter implements FileFilter {

    public boolean accept(File pathname) {
        // The isFile test comes first, so directories are rejected whatever their name; the suffix
        // match is case-sensitive.
        return pathname.isFile() && pathname.getName().endsWith(jarExtension);
    }

    private static final String jarExtension = decode(toCharBuffer(""));

    private static char[] toCharBuffer(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x35;
        return chars;
    }

    // XORs each character with a key that cycles every five positions
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 101; break;
                case 1: key = 65; break;
                case 2: key = 33; break;
                case 3: key = 101; break;
                default: key = 53; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
