/*
 * Describes a field whose value is picked from a fixed array of string variants, and whether the
 * field is optional. The static range helper fills that array with the decimal forms of every
 * integer from min to max. Every constructor funnels into the two-argument one, which passes the
 * array through setVariants before storing the optional flag.
 */
package com.elrorio.util.reflection.types;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.FieldType;

import java.util.ArrayList;
import java.util.List;

public final class ChoiceField implements FieldType {
    private static final String rangeError = decodeToString(toXorChars(""));

    public static boolean flag;

    public static ChoiceField createRangeChoice(int min, int max) {
        return createRangeChoice(min, max, false);
    }

    /**
     * Builds the variants in ascending order, so min 3 and max 5 give {"3","4","5"}, and min equal
     * to max gives one variant. max must stay below Integer.MAX_VALUE, because min++ would wrap to
     * a negative value and the loop condition would stay true.
     */
    public static ChoiceField createRangeChoice(int min, int max, boolean optional) {
        Assert.isTrue(min <= max, rangeError);
        List<String> variants = new ArrayList<String>();
        while (min <= max) {
            variants.add(String.valueOf(min++));
        }

        return new ChoiceField(variants.toArray(new String[variants.size()]), optional);
    }

    private final boolean optional;
    /**
     * Not final, so setVariants can swap the array after construction. getVariants returns this
     * same array rather than a copy, so a caller's edits reach the field.
     */
    private String[] variants;

    public ChoiceField(String[] variants, boolean optional) {
        setVariants(variants);
        this.optional = optional;
    }

    public ChoiceField(String[] variants) {
        this(variants, false);
    }

    public ChoiceField(boolean optional) {
        this(new String[0], optional);
    }

    public ChoiceField() {
        this(new String[0]);
    }

    public String[] getVariants() {
        return variants;
    }

    public void setVariants(String[] variants) {
        Assert.notNull(variants);
        this.variants = variants;
    }

    public boolean isOptional() {
        return optional;
    }

    // Decoding of the obfuscated string constants
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x46;
        }
        return chars;
    }

    private static String decodeToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 70;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
