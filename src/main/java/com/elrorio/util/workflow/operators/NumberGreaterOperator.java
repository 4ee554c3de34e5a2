/*
 * Tests whether the left numeric operand is greater than the right after both are converted to
 * long, returning a Boolean. A null on either side returns FALSE before any cast. toString returns
 * a label built once at class load by decodeChars and then decodeString.
 */
package com.elrorio.util.workflow.operators;

import com.elrorio.util.functor.BinaryFunction;

/**
 * Numeric greater than relational operator.
 */
public final class NumberGreaterOperator extends BinaryFunction<Object, Object, Object> {
    private static final String label = decodeString(decodeChars(""));

    public NumberGreaterOperator() {
    }

    @Override
    public Object evaluate(Object left, Object right) {
        // Any null operand makes the result FALSE.
        if (left == null || right == null) {
            return Boolean.FALSE;
        }
        // longValue truncates toward zero, so 5.8 against 5 becomes 5 > 5, which is FALSE; a
        // non-Number operand throws ClassCastException.
        return ((Number) left).longValue() > ((Number) right).longValue() ? Boolean.TRUE : Boolean.FALSE;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal to any other instance of this exact class, as there is no instance state.
        return this == obj || obj != null && getClass() == obj.getClass();
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * Only a one-character input is changed, by XOR with a fixed value.
     */
    private static char[] decodeChars(String strLabel) {
        char[] label = strLabel.toCharArray();
        if (label.length == 1) {
            label[0] = (char) (label[0] ^ 104);
        }
        return label;
    }

    /**
     * XORs every character with the mask for its index modulo 5, altering the array in place
     * before interning the String.
     */
    private static String decodeString(char[] chars) {
        for(int i = 0; chars.length > i; ++i) {
            int m;
            switch (i % 5) {
                case 0:
                    m = 30;
                    break;
                case 1:
                    m = 112;
                    break;
                case 2:
                    m = 26;
                    break;
                case 3:
                    m = 102;
                    break;
                default:
                    m = 104;
            }

            chars[i] = (char) (chars[i] ^ m);
        }

        return (new String(chars)).intern();
    }
}
