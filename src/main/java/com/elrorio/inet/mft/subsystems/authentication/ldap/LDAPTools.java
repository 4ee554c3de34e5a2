/*
 * Escapes text for LDAP distinguished names and search filters, and closes JNDI contexts and
 * enumerations. Both escape methods copy the input one character at a time and swap each reserved
 * character for a replacement from the shared strings table. That table is filled once, when the
 * class loads, by running each entry through prepare and then decode. The close helpers ignore
 * null and swallow anything thrown, so they can go in finally blocks without masking the exception
 * already in flight.
 */
package com.elrorio.inet.mft.subsystems.authentication.ldap;

import javax.naming.Context;
import javax.naming.NamingEnumeration;

public final class LDAPTools {
    public static int controlFlag;
    /**
     * Built in the static initializer, so every entry is ready before either escape method runs;
     * the escape methods read it by fixed index only.
     */
    private static final String[] strings = {decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare(""))};

    /**
     * Escape DN string.
     *
     * @param dn
     *            DN in string format
     * @return escaped DN string
     */
    public static String escapeDN(String dn) {
        // controlFlag is read once per call, and the whole loop below depends on it; with the flag
        // at zero, each case appends only its own replacement and then breaks.
        int flag = LDAPTools.controlFlag;
        // A null dn throws NullPointerException at the first dn.length() call; an empty dn skips
        // both boundary checks and the loop and returns an empty string.
        StringBuffer sb = new StringBuffer();

        // string preparation - initial backslash
        if (dn.length() > 0 && (dn.charAt(0) == ' ' || dn.charAt(0) == '#')) {
            // A leading space or '#' gets a backslash in front of it, and the character itself is
            // still copied by the loop.
            sb.append('\\');
        }

        // main work - make conversions
        for (int i = 0; i < dn.length(); i++) {
            // Only the seven characters in the cases below are replaced, each by its own strings
            // entry; any other character, space included, is copied unchanged by the default
            // branch.
            char curChar = dn.charAt(i);
            switch (curChar) {
            case '\\':
                sb.append(strings[7]);
                if (flag == 0) {
                    break;
                }
            case ',':
                sb.append(strings[9]);
                if (flag == 0) {
                    break;
                }
            case '+':
                sb.append(strings[10]);
                if (flag == 0) {
                    break;
                }
            case '"':
                sb.append(strings[11]);
                if (flag == 0) {
                    break;
                }
            case '<':
                sb.append(strings[6]);
                if (flag == 0) {
                    break;
                }
            case '>':
                sb.append(strings[5]);
                if (flag == 0) {
                    break;
                }
            case ';':
                sb.append(strings[8]);
                if (flag == 0) {
                    break;
                }
            default:
                sb.append(curChar);
            }
            if (flag != 0) {
                break;
            }
        }

        // string preparation - final backslash
        if (dn.length() > 1 && dn.charAt(dn.length() - 1) == ' ') {
            // Inserts the backslash just before the last buffered character, which is the trailing
            // space the default branch copied, so "a " becomes "a\ ". A lone " " has length 1,
            // skips this step and gets only the leading backslash.
            sb.insert(sb.length() - 1, '\\');
        }

        return sb.toString();
    }

    /**
     * @param filter
     *            string to process and escape reserved characters
     * @return escaped input string
     */
    public static String escapeFilter(String filter) {
        int flag = LDAPTools.controlFlag;
        StringBuffer sb = new StringBuffer();
        // Unlike escapeDN, nothing is added at the start or end; only the five cases are replaced,
        // each from its own strings entry, and the '\0' case also covers NUL characters.
        for (int i = 0; i < filter.length(); i++) {
            char curChar = filter.charAt(i);
            switch (curChar) {
            case '\\':
                sb.append(strings[3]);
                if (flag == 0) {
                    break;
                }
            case '*':
                sb.append(strings[1]);
                if (flag == 0) {
                    break;
                }
            case '(':
                sb.append(strings[2]);
                if (flag == 0) {
                    break;
                }
            case ')':
                sb.append(strings[0]);
                if (flag == 0) {
                    break;
                }
            case '\0':
                sb.append(strings[4]);
                if (flag == 0) {
                    break;
                }
            default:
                sb.append(curChar);
            }
            if (flag != 0) {
                break;
            }
        }
        return sb.toString();
    }

    /**
     * Close failures are dropped on purpose; by this point the caller no longer needs the context.
     */
    public static void close(Context context) {
        if (context == null) {
            return;
        }
        try {
            context.close();
        } catch (Throwable ignore) {
        }
    }

    /**
     * Same null check and silent close as the Context overload, for search results.
     */
    public static void close(NamingEnumeration enumeration) {
        if (enumeration == null) {
            return;
        }
        try {
            enumeration.close();
        } catch (Throwable ignore) {
        }
    }

    /**
     * As this is utility class no instances are allowed to be created.
     */
    private LDAPTools() {
    }

    /**
     * Changes only an input of exactly one character, by XOR with 49; any other length passes to
     * decode unchanged.
     */
    private static char[] prepare(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 49;
        }
        return chars;
    }

    /**
     * XORs each character with a key picked by its index mod 5 from the five constants below,
     * working in place on the array it is given.
     */
    private static String decode(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            char aChar = chars[i];
            final int j = i % 5;
            final char c;
            switch (j) {
            case 0:
                c = 93;
                break;
            case 1:
                c = 119;
                break;
            case 2:
                c = 27;
                break;
            case 3:
                c = 88;
                break;
            default:
                c = 49;
                break;
            }
            chars[i] = (char)(aChar ^ c);
        }
        // Interning makes table entries that decode to the same text share one String instance.
        return new String(chars).intern();
    }
}
