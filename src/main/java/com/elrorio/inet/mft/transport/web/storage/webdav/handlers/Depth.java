/*
 * Immutable depth value: either a non-negative integer stored as its decimal text, or the shared
 * INFINITY instance. valueOf sends null, a case-insensitive match of INFINITY's text, or
 * unparsable text to INFINITY. equals and hashCode use only the stored string.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.util.Assert;

public class Depth {

    public static final Depth ZERO = new Depth("");
    public static final Depth ONE = new Depth("");
    public static final Depth INFINITY = new Depth(decodeString(toCharArrayForDecode("")));

    /**
     * "2" gives a new Depth with getValue 2, and "abc" hits NumberFormatException and yields
     * INFINITY. "-1" parses, but the int constructor's assertion rejects it.
     */
    public static Depth valueOf(String value) {
        if (value == null || INFINITY.value.equalsIgnoreCase(value)) {
            return INFINITY;
        }

        try {
            return new Depth(Integer.parseInt(value));
        } catch (NumberFormatException e) {
            return INFINITY;
        }
    }

    public Depth(int depth) {
        Assert.greaterOrEqual(depth, 0L, rangeMessagePrefix + depth);
        this.value = String.valueOf(depth);
    }

    public int getValue() {
        // The identity check means only the INFINITY instance reports -1; any other Depth parses
        // its stored text.
        return this == INFINITY ? -1 : Integer.parseInt(value);
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Depth depth = (Depth) o;

        if (!value.equals(depth.value)) return false;

        return true;
    }

    public int hashCode() {
        return value.hashCode();
    }

    private Depth(String value) {
        Assert.isValidString(value);
        this.value = value;
    }

    private final String value;

    private static final String rangeMessagePrefix = decodeString(toCharArrayForDecode(""));

    private static char[] toCharArrayForDecode(String s) {
        char[] cs = s.toCharArray();

        if (cs.length == 1) {
            cs[0] ^= 17;
        }

        return cs;
    }

    /**
     * XORs each char with a key chosen by index mod 5 and interns the result.
     */
    private static String decodeString(char[] cs) {
        for (int i = 0, length = cs.length; i < length; i++)
            cs[i] ^= i % 5 == 0 ? 'w' : i % 5 == 1 ? 24 : i % 5 == 2 ? 'm' : i % 5 == 3 ? ')' : 17;

        return new String(cs).intern();
    }
}
