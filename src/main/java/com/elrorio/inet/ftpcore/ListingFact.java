/*
 * Holds one type fact of a listing entry as a name and a value. Four shared instances, fileType,
 * directoryType, currentDirectoryType and parentDirectoryType, take their values from xorDecode at
 * class load. ListingFormatter maps a parsed value back to one of these instances when it matches.
 * ListingParser then tells directories apart by comparing references.
 */
package com.elrorio.inet.ftpcore;

import com.elrorio.util.Assert;

public final class ListingFact {
    /**
     * The private constructor is used only for these four shared instances.
     */
    public static final ListingFact fileType = new ListingFact(xorDecode(toXorChars("")));
    public static final ListingFact directoryType = new ListingFact(xorDecode(toXorChars("")));
    public static final ListingFact currentDirectoryType = new ListingFact(xorDecode(toXorChars("")));
    public static final ListingFact parentDirectoryType = new ListingFact(xorDecode(toXorChars("")));

    private String factName;
    private String factValue;

    public ListingFact(String factName, String factValue) {
        // The name is only checked for null, while the value must pass Assert.isValidString.
        Assert.notNull(factName);
        Assert.isValidString(factValue);
        
        this.factName = factName;
        this.factValue = factValue;
    }

    private ListingFact(String factValue) {
        this("", factValue);
    }

    public String getFactName() {
        return factName;
    }

    public String getFactValue() {
        return factValue;
    }

    // Decodes an obfuscated string constant.
    private static char[] toXorChars(String s) {
        // Only a one-character input gets this extra XOR with 10 before xorDecode applies its
        // positional masks; longer inputs pass through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 10);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        // Each character is XORed in place with a mask picked by its position modulo 5, so
        // positions 0 and 5 share a mask. The result is interned, so equal decoded strings are one
        // instance.
        for (int j = 0, charsLength = chars.length; j < charsLength; j++) {
            char aChar = chars[j];
            int mask;
            switch (j % 5) {
                case 0:
                    mask = 80;
                    break;
                case 1:
                    mask = 99;
                    break;
                case 2:
                    mask = 5;
                    break;
                case 3:
                    mask = 116;
                    break;
                default:
                    mask = 10;
                    break;
            }
            chars[j] = (char) (aChar ^ mask);
        }
        return new String(chars).intern();
    }
}
