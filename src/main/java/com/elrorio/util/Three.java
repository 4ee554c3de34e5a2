/*
 * Holds three mutable values with independent type parameters, any of which may be null, created
 * directly or through the static three factories and changed through setters. equals and hashCode
 * are inherited from Object, so instances compare by identity.
 */
package com.elrorio.util;

public final class Three<F, S, T> {
    private F first;
    private S second;
    private T third;

    public static <F, S, T> Three<F, S, T> three(F first, S second, T third) {
        return new Three<F, S, T>(first, second, third);
    }

    public static <F> Three<F, F, F> three(F first) {
        // The same reference fills all three slots, so a change to a mutable object is seen
        // through every getter.
        return three(first, first, first);
    }

    public Three(F first, S second, T third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public Three() {
        this(null, null, null);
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

    public T getThird() {
        return third;
    }

    public void setThird(T third) {
        this.third = third;
    }

    public String toString() {
        // The constants are used in reverse index order: [2] before first, [1] between first and
        // second, [0] between second and third. Reordering the array changes the output.
        return constants[2] + first + constants[1] + second + constants[0] + third + '}';
    }

    private static final String[] constants = {decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars(""))};

    // Decodes the obfuscated string constants.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input gets this extra XOR before decodeString.
            chars[0] ^= 0x21;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends only on the position modulo 5, so it repeats every five characters.
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 33;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
