/*
 * Holds a prefix and a value, and toString joins them. parse reads one prefix from a fixed list at
 * a given offset and takes the text after it as the value. setValue normalises the value according
 * to the instance's prefix. It compares the prefix with == against interned literals and strings
 * entries, so a prefix matches a branch only when it is the very same instance.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

class PrefixedValue {

    
    public static PrefixedValue parse(String text, int offset) {
        Assert.notNull(text);
        // The bounds passed are 0 and text.length(), so an offset equal to the text length is
        // inside them.
        Assert.inRangeInclusive(offset, 0L, text.length(), strings[3]);
        Assert.less(offset, text.indexOf("", offset), strings[2]);
        String prefix = "", value = "";
        // The branches are tried in order and the first match wins. If none matches, prefix stays
        // empty and the value starts at offset itself.
        if (text.startsWith("", offset)) {
            prefix = "";
        }
        else if (text.startsWith("", offset)) {
            prefix = "";
        }
        else if (text.startsWith("", offset)) {
            prefix = "";
        }
        else if (text.startsWith("", offset)) {
            prefix = "";
        }
        else if (text.startsWith("", offset)) {
            prefix = "";
        }
        else if (text.startsWith(strings[0], offset)) {
            prefix = strings[0];
        }
        // Advancing by the prefix length leaves offset at the first char of the value.
        offset += prefix.length();
        int nextOffset = text.indexOf("", offset);
        value = text.substring(offset, nextOffset);
        return new PrefixedValue(prefix, value);
    }
    
    public PrefixedValue(String prefix, String value) {
        Assert.notNull(prefix);
        Assert.notNull(value);
        this.prefix = prefix;
        // Going through setValue makes the constructor apply the same tab check and normalisation
        // as later updates. The prefix must be assigned first, because setValue branches on it.
        setValue(value);
    }
    
    public PrefixedValue(String prefix, long value) {
        // Long.toString yields plain decimal text; for example, -7 becomes "-7".
        this(prefix, Long.toString(value));
    }
    
    public PrefixedValue(String prefix) {
        this(prefix, "");
    }

    public String getPrefix() {
        return prefix;
    }
    
    public String getValue() {
        return value;
    }
    
    public void setValue(String value) {
        // Any tab in the value fails this check before anything is stored.
        Assert.isTrue(value.indexOf("\t") == -1, strings[1]);
        if (prefix == "" || prefix == "") {
            this.value = "";
        }
        else if (prefix == strings[0]) {
            // Only the first three chars are kept. A shorter value throws
            // StringIndexOutOfBoundsException; for example, "ab" fails.
            this.value = value.substring(0, 3);
        }
        else if (prefix == "") {
            this.value = value;
        }
        else {
            // Parses as a long and renders it again, which drops leading zeros; for example, "007"
            // becomes "7". Non-numeric text throws NumberFormatException.
            this.value = Long.valueOf(value).toString();
        }
    }
    
    @Override
    public String toString() {
        return prefix + value + "";
    }

    
    private String prefix;
    private String value;

    private static final String[] strings = {
        decryptString(toCharKey("")),
        decryptString(toCharKey("")),
        decryptString(toCharKey("")),
        decryptString(toCharKey(""))
    };

    private static char[] toCharKey(String s) {
        char[] chars = s.toCharArray();
        // A single-char input gets 41 here and then 53 at index 0.
        if (chars.length == 1) chars[0] ^= 41;
        return chars;
    }

    private static String decryptString(char[] chars) {
        // Char i is XOR-ed with the mask for i % 5; for example, index 4 uses 41. The result is
        // interned.
        for (int i = 0, length = chars.length; i < length; i++) {
            int mask = 0;
            switch (i % 5) {
                case 0: mask = 53; break;
                case 1: mask = 81; break;
                case 2: mask = 6; break;
                case 3: mask = 110; break;
                case 4: mask = 41; break;
            }
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }
}
