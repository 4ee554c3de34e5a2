package com.elrorio.util;

/**
 * Checks of arguments and state: each throws <tt>IllegalArgumentException</tt>
 * (<tt>IllegalStateException</tt> for {@link #isValidState}) when its condition fails.
 */
public final class Assert {

    private Assert() {
    }

    public static void notNull(Object value) {
        notNull(value, "null value");
    }

    public static void notNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }

    /** The string must be neither null nor empty. */
    public static void isValidString(String value) {
        notNull(value);
        isTrue(value.length() > 0, "empty string");
    }

    public static void isTrue(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void isFalse(boolean condition, String message) {
        isTrue(!condition, message);
    }

    public static void isValidState(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    public static void greater(long value, long bound, String message) {
        isTrue(value > bound, message);
    }

    public static void greaterOrEqual(long value, long bound, String message) {
        isTrue(value >= bound, message);
    }

    public static void less(long value, long bound, String message) {
        isTrue(value < bound, message);
    }

    /** lower &lt;= value &lt;= upper */
    public static void inRangeInclusive(long value, long lower, long upper, String message) {
        isTrue(value >= lower && value <= upper, message);
    }

    /** lower &lt; value &lt; upper */
    public static void inRangeExclusive(long value, long lower, long upper, String message) {
        isTrue(value > lower && value < upper, message);
    }

    public static void areEqual(long first, long second, String message) {
        isTrue(first == second, message);
    }

    public static void areEqual(Object first, Object second, String message) {
        isTrue(first == null ? second == null : first.equals(second), message);
    }

    /** The range [offset, offset + length) must lie in the array. */
    public static void isValidArray(byte[] array, int offset, int length) {
        notNull(array);
        isTrue(offset >= 0 && length >= 0 && offset + length <= array.length,
            "bad range " + offset + "+" + length + " of " + array.length);
    }

    public static void isValidPort(int port) {
        inRangeInclusive(port, 1, 65535, "bad port " + port);
    }

    public static void isContained(Object value, Object[] values, String message) {
        notNull(values);
        for (int i = 0; i < values.length; i++) {
            if (value == null ? values[i] == null : value.equals(values[i])) {
                return;
            }
        }
        throw new IllegalArgumentException(message);
    }

}
