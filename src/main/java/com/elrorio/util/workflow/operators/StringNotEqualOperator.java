/*
 * Case-insensitive inequality as a binary operator: evaluate compares the string forms of both
 * operands and returns TRUE only when they differ ignoring case. Instances are stateless, so
 * equals counts any two as equal. toString returns a description computed once at class load
 * through toMaskedChars and unmask.
 */
package com.elrorio.util.workflow.operators;

import com.elrorio.util.functor.BinaryFunction;

public final class StringNotEqualOperator extends BinaryFunction<Object, Object, Object> {

    private static final String description = unmask(                                                                toMaskedChars(             ""));

    @Override
    public Object evaluate(Object left, Object right) {
        // Even for an inequality test, a null on either side gives FALSE rather than TRUE.
        if (left == null || right == null) {
            return Boolean.FALSE;
        } else {
            // Case is ignored, so "Yes" against "yes" gives FALSE while "Yes" against "No" gives
            // TRUE.
            return !left.toString().equalsIgnoreCase(right.toString())?Boolean.TRUE:Boolean.FALSE;
        }
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (object == null || this.getClass() != object.getClass()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String toString() {
        return description;
    }

    private static char[] toMaskedChars(String string) {
        char[] chars = string.toCharArray();

        // Only a one-character input is XORed with a constant; other lengths pass through
        // unchanged.
        if (chars.length == 1) {
            int index = 0;
            chars[index] = (char) (chars[index] ^ 0x2c);
        }

        return chars;
    }

    // Removes the rotating XOR mask from the stored text.
    private static String unmask(char[] chars) {
        for (int index = 0, length = chars.length; index < length; index++) {
            int mask;

            // Masks rotate with period five: index 8 gives 8 % 5 = 3 and mask 0x68, and indexes 4
            // and 9 fall to the default.
            switch (index % 5 ) {
                case 0x0:
                    mask = 0x6a;
                    break;
                case 0x1:
                    mask = 0x1b;
                    break;
                case 0x2:
                    mask = 0x5b;
                    break;
                case 0x3:
                    mask = 0x68;
                    break;
                default:
                    mask = 0x2c;
            }

            chars[index] = (char) (chars[index] ^ mask);
        }

        return new String(chars).intern();
    }

}
