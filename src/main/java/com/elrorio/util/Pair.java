/*
 * Holds two mutable values of independent types, either of which may be null, built directly or
 * through the static pair factories. equals and hashCode are inherited from Object, so two pairs
 * with equal contents are still different keys in hash-based collections.
 */
package com.elrorio.util;

public final class Pair<F, S> {
    private F first;
    private S second;

    public static <F, S> Pair<F, S> pair(F first, S second) {
        return new Pair<F, S>(first, second);
    }

    public static <F> Pair<F, F> pair(F first) {
        // The same reference goes into both slots, so a mutable object changed through getFirst is
        // also seen through getSecond.
        return pair(first, first);
    }

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public Pair() {
        this(null, null);
    }

    public F getFirst() {
        return first;
    }

    public void setFirst(F first) {
        this.first = first;
    }

    public S getSecond() {
        return second;
    }

    public void setSecond(S second) {
        this.second = second;
    }

    public String toString() {
        // The two constants surround the values, null values print as "null" through string
        // concatenation, and a closing brace is appended last.
        return constants[0] + first + constants[1] + second + '}';
    }

    /**
     * Both entries are computed once when the class loads, by passing each literal through
     * xorChars and then decodeString.
     */
    private static final String[] constants = {decodeString(xorChars("")), decodeString(xorChars(""))};

    // Decodes the obfuscated string constants.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR; empty or longer inputs go on to
        // decodeString unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x79;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends only on the position modulo 5, so the keys repeat every five
            // characters and positions 0 and 5 share one.
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}
