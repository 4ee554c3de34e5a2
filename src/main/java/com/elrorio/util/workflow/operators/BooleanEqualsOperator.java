/*
 * Compares two Boolean operands for the same truth value and returns a Boolean result. A null on
 * either side returns FALSE without casting. The label given by toString is produced once at class
 * load, through decodeChars and then decodeString.
 */
package com.elrorio.util.workflow.operators;

import com.elrorio.util.functor.BinaryFunction;

/**
 * Boolean equals relational operator.
 */
public final class BooleanEqualsOperator extends BinaryFunction<Object, Object, Object> {
    private static final String label = decodeString(decodeChars(""));

    public BooleanEqualsOperator() {
    }

    @Override
    public Object evaluate(Object left, Object right) {
        // Either operand null gives FALSE, so two nulls are not reported as equal.
        if (left == null || right == null) {
            return Boolean.FALSE;
        }
        // TRUE when both are true or both are false, e.g. FALSE against FALSE gives TRUE; a
        // non-Boolean operand throws ClassCastException.
        return ((Boolean) left).booleanValue() == ((Boolean) right).booleanValue() ? Boolean.TRUE : Boolean.FALSE;
    }

    @Override
    public boolean equals(Object obj) {
        // The class has no instance state, so any two instances of this exact class compare equal.
        return this == obj || obj != null && getClass() == obj.getClass();
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * Alters the array only when it holds exactly one character, XORing that character with a
     * fixed value.
     */
    private static char[] decodeChars(String strLabel) {
        char[] label = strLabel.toCharArray();
        if (label.length == 1) {
            label[0] = (char) (label[0] ^ 23);
        }
        return label;
    }

    /**
     * Each character is XORed with a mask that cycles through five values by index modulo 5,
     * mutating the array before it is turned into an interned String.
     */
    private static String decodeString(char[] chars) {
        for(int i = 0; chars.length > i; ++i) {
            int m;
            switch (i % 5) {
                case 0:
                    m = 112;
                    break;
                case 1:
                    m = 60;
                    break;
                case 2:
                    m = 94;
                    break;
                case 3:
                    m = 98;
                    break;
                default:
                    m = 23;
            }

            chars[i] = (char) (chars[i] ^ m);
        }

        return (new String(chars)).intern();
    }
}
