/*
 * Pairs a label with a value. The label must be non-null and the value must pass
 * Assert.isValidString. The four shared constants are built through the private constructor from
 * strings decoded at class load, and each gets an empty label.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public final class Token2 {

    /**
     * The helper methods are static and the constants are set during class initialization, so all
     * four exist once the class is loaded.
     */
    public static final Token2 TOKEN_1 = new Token2(decodeString(prepareChars("")));
    public static final Token2 TOKEN_2 = new Token2(decodeString(prepareChars("")));
    public static final Token2 TOKEN_3 = new Token2(decodeString(prepareChars("")));
    public static final Token2 TOKEN_4 = new Token2(decodeString(prepareChars("")));

    /**
     * Not declared final, though no method here changes label or value after construction.
     */
    private String label;
    private String value;


    public Token2(String label, String value) {
        Assert.notNull(label);
        Assert.isValidString(value);

        this.label = label;
        this.value = value;
    }

    private Token2(String value) {
        // The value still goes through the same checks in the public constructor.
        this("", value);
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }


    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 67);
        }
        return chars;
    }

    private static String decodeString(char[] data) {
        char[] cryptData = data;
        int length = cryptData.length;
        for (int i = 0; i < (length = length); ++i) {
            cryptData[i] = (char)(cryptData[i] ^ (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 67 : 119) : 13) : 10) : 9));
        }
        return new String(cryptData).intern();
    }

}
