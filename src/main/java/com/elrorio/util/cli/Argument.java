package com.elrorio.util.cli;

import com.elrorio.util.Assert;

/**
 * Represents a command line argument.
 */
public class Argument {
    private final String value;
    private boolean parsed;

    private static final String[] messages = new String[]{
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars(""))
    };

    /**
     * Constructs a command line argument.
     *
     * @param value value of the argument.
     */
    public Argument(String value) {
        Assert.isValidString(value);

        this.value = value;
        this.parsed = false;
    }

    /**
     * Returns the value of this argument.
     *
     * @return The value of this argument.
     */
    public String getValue() {
        return value;
    }

    /**
     * Returns <code>true</code> if this argument has been parsed.
     *
     * @return <code>true</code> if this argument has been parsed, <code>false</code> otherwise.
     */
    public boolean isParsed() {
        return parsed;
    }

    /**
     * Sets the parsed status of this argument.
     *
     * @param parsed <code>true</code> if this argument is parsed, <code>false</code> otherwise.
     */
    public void setParsed(boolean parsed) {
        this.parsed = parsed;
    }

    /**
     * Returns a string representation of this argument.
     */
    @Override
    public String toString() {
        return value + messages[0] + (parsed ? messages[2] : messages[1]);
    }

    private static char[] stringToChars(String value) {
        char[] result = value.toCharArray();

        if (result.length == 1) result[0] ^= 63;

        return result;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, i_3_ = chars.length; i < i_3_; i++) {
            int key;

            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 63;
            }

            chars[i] ^= key;
        }

        return new String(chars).intern();
    }
}
