/*
 * Combines and splits remote paths that use "/" as separator. resolve keeps a path that isAbsolute
 * accepts and otherwise joins it onto the base. getFileName returns the text after the last
 * separator.
 */
package com.elrorio.inet.session;

public class PathUtils {
    public static final String separator = "/";
    /**
     * A path that starts with this prefix is never treated as absolute.
     */
    private static final String reservedPrefix = decodeString(decodeChars(""));
    private static final String currentDir = ".";
    private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars(""))};

    /**
     * A path that isAbsolute accepts is returned unchanged; any other is joined onto the base with
     * exactly one separator between them.
     */
    public static String resolve(String base, String relative) {
        return isAbsolute(relative) ? relative : join(base, relative);
    }

    /**
     * For "/a/b.txt" the last separator is at index 2, and the length 8 exceeds 3, so "b.txt" is
     * returned. A path that ends in "/", such as "/a/", or that has no separator is returned
     * whole.
     */
    public static String getFileName(String path) {
        int index = path.lastIndexOf(separator);
        return index >= 0 && path.length() > index + separator.length() ? path.substring(index + separator.length()) : path;
    }

    /**
     * Any one of four markers makes a path absolute: a leading separator, a letter followed by a
     * colon, a leading strings[0], or strings[1] anywhere in the path. A leading reservedPrefix or
     * "." overrides all four, so "./x" always counts as relative.
     */
    private static boolean isAbsolute(String path) {
        boolean absolute = path.startsWith(separator);
        // drive letter such as "C:"
        boolean protocol = path.length() > 1 && Character.isLetter(path.charAt(0)) && path.charAt(1) == ':';
        boolean prefix0 = path.startsWith(strings[0]);
        boolean prefix1 = path.indexOf(strings[1]) >= 0;
        boolean prefix2 = path.startsWith(reservedPrefix);
        boolean reserved = path.startsWith(currentDir);
        return (absolute || protocol || prefix0 || prefix1) && !prefix2 && !reserved;
    }

    /**
     * Drops the first prefix.length() characters and then at most one leading separator, so
     * stripPrefix("ab/c", "ab") gives "c". A path shorter than the prefix makes substring throw.
     */
    private static String stripPrefix(String path, String prefix) {
        String result = path.substring(prefix.length());
        if (result.startsWith(separator)) {
            result = result.substring(separator.length());
        }
        return result;
    }

    /**
     * A separator is added only when the base lacks one, so "/home" and "/home/" both join with
     * "a" to give "/home/a".
     */
    private static String join(String base, String relative) {
        if (!base.endsWith(separator)) {
            base += separator;
        }
        return base + relative;
    }

    /**
     * Only a one-character input is changed, by a fixed XOR mask; other inputs pass through as
     * character arrays.
     */
    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 89);
        }
        return chars;
    }

    /**
     * XORs each character in place with a mask chosen by its index modulo 5 and interns the
     * result.
     */
    private static String decodeString(char[] cc) {
        for (int i = 0, len = cc.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    cc[i] = (char) (cc[i] ^ 77);
                    break;
                case 1:
                    cc[i] = (char) (cc[i] ^ 11);
                    break;
                case 2:
                    cc[i] = (char) (cc[i] ^ 87);
                    break;
                case 3:
                    cc[i] = (char) (cc[i] ^ 88);
                    break;
                default:
                    cc[i] = (char) (cc[i] ^ 89);
                    break;
            }
        }
        return new String(cc).intern();
    }

}
