/*
 * Tests whether the text of the first operand fully matches a regular expression given as the
 * second operand. Both are turned into text with toString, so any Object is accepted. A null on
 * either side returns FALSE. toString reports a label built once at class load by decodeChars
 * followed by decodeString.
 */
package com.elrorio.util.workflow.operators;

import com.elrorio.util.functor.BinaryFunction;

import java.util.regex.Pattern;

/**
 * Numeric matches relational operator.
 */
public final class NumberMatchesOperator extends BinaryFunction<Object, Object, Object> {
    private static final String label = decodeString(decodeChars(""));

    public NumberMatchesOperator() {
    }

    @Override
    public Object evaluate(Object expr, Object pattern) {
        // A null value or null pattern gives FALSE before any compile.
        if (expr == null || pattern == null) {
            return Boolean.FALSE;
        }
        // The pattern is compiled afresh on every call, and matches requires the whole text to
        // match: 123 against [0-9]+ is TRUE but 123a is FALSE; an invalid pattern throws
        // PatternSyntaxException.
        return Pattern.compile(pattern.toString()).matcher(expr.toString()).matches() ? Boolean.TRUE : Boolean.FALSE;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on the runtime class.
        return this == obj || obj != null && getClass() == obj.getClass();
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * Changes an input of exactly one character by XOR with a fixed value.
     */
    private static char[] decodeChars(String strLabel) {
        char[] label = strLabel.toCharArray();
        if (label.length == 1) {
            label[0] = (char) (label[0] ^ 31);
        }
        return label;
    }

    /**
     * XORs each character with the mask picked by index modulo 5, mutating the array, and interns
     * the result.
     */
    private static String decodeString(char[] chars) {
        for(int i = 0; chars.length > i; ++i) {
            int m;
            switch (i % 5) {
                case 0:
                    m = 52;
                    break;
                case 1:
                    m = 96;
                    break;
                case 2:
                    m = 103;
                    break;
                case 3:
                    m = 41;
                    break;
                default:
                    m = 31;
            }

            chars[i] = (char) (chars[i] ^ m);
        }

        return (new String(chars)).intern();
    }
}
