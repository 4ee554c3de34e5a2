/*
 * Fixed set of three status instances compared by their string value. The constructor is private,
 * so no other instances exist, and fromValue maps a string back to one of them or to null. Because
 * equals and hashCode both use only the value, two statuses with the same value are equal.
 */
package com.elrorio.inet;

/**
 * Type-safe enumeration of status values.
 */
public final class ChannelStatus {

    public static final ChannelStatus FIRST = new ChannelStatus("1");
    public static final ChannelStatus SECOND = new ChannelStatus("2");
    /**
     * THIRD's value is built at class load by passing a literal through decodeChars and then
     * decodeString.
     */
    public static final ChannelStatus THIRD = new ChannelStatus(decodeString(decodeChars("")));


    /**
     * Returns ChannelStatus matching the value specified or null
     * if no such status is defined.
     *
     * @param value status value
     * @return ChannelStatus matching provided value, or null if not found
     */
    public static ChannelStatus fromValue(String value) {
        // Calling equals on the constant's value rather than on the argument means a null argument
        // fails every test and returns null without throwing.
        if (FIRST.value.equals(value)) {
            return FIRST;
        }
        if (SECOND.value.equals(value)) {
            return SECOND;
        }
        if (THIRD.value.equals(value)) {
            return THIRD;
        }

        return null;
    }


    private final String value;

    private ChannelStatus(String value) {
        this.value = value;
    }


    /**
     * Returns the status value.
     *
     * @return status value
     */
    public String getValue() {
        return value;
    }


    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing classes exactly matches instanceof here because the class is final.
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        ChannelStatus that = (ChannelStatus) o;
        return value.equals(that.value);
    }


    public int hashCode() {
        return value.hashCode();
    }


    public String toString() {
        return value;
    }


    /**
     * Only a one-character input is changed, by XOR with '|'. Other lengths are returned as an
     * unchanged char array.
     */
    private static char[] decodeChars(String s) {
        char[] ad = s.toCharArray();
        if (ad.length == 1) {
            ad[0] = (char) (ad[0] ^ '|');
        }
        return ad;
    }


    /**
     * XORs each char in place with one of five constants chosen by i modulo 5, then interns the
     * result.
     */
    private static String decodeString(char[] ad) {
        int a = ad.length;
        for (int i = 0; i < a; i++) {
            ad[i] = (char) (ad[i] ^ ((i % 5) == 0
                    ? 5
                    : ((i % 5) == 1
                    ? 28
                    : ((i % 5) == 2
                    ? 58
                    : ((i % 5) == 3
                    ? 44
                    : 124)))));
        }
        return (new String(ad)).intern();
    }
}
