/*
 * Chooses a value editor from the value's type and the operator's class. A primitive boolean gets
 * a BooleanChoicePanel. A primitive integral type paired with one of the four number operators
 * gets a LongSpinnerEditor. Every other pairing falls back to a TextFieldValueEditor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.workflow.operators.NumberEqualsOperator;
import com.elrorio.util.workflow.operators.NumberGreaterOperator;
import com.elrorio.util.workflow.operators.NumberLessOperator;
import com.elrorio.util.workflow.operators.NumberNotEqualOperator;

public class OperatorFactory
        implements ServiceFactory {

    private static final String errorPrefix = decode(unmask(""));

    public ValueEditor create(Class valueType, Class operatorType) {
        // Only the primitive boolean.class matches; Boolean.class falls through to the text field.
        if (valueType == boolean.class) {
            return new BooleanChoicePanel();
        } else if (isIntegral(valueType) && isComparison(operatorType)) {
            return new LongSpinnerEditor();
        } else if (isIntegral(valueType) && isComparison(operatorType)) {
            throw new IllegalArgumentException(errorPrefix + valueType);
        }
        return new TextFieldValueEditor();
    }

    private boolean isIntegral(Class type) {
        // Covers the byte, short, int and long primitives; char, float and double are not
        // included.
        return type == byte.class || type == short.class || type == int.class || type == long.class;
    }

    private boolean isComparison(Class type) {
        return type == NumberEqualsOperator.class || type == NumberNotEqualOperator.class || type == NumberGreaterOperator.class
                || type == NumberLessOperator.class;
    }

    // Prepares an encoded string constant for decoding.
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // The extra XOR applies only to one-character inputs.
            chars[0] ^= 0x2f;
        }
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-value key.
    private static String decode(char[] chars) {
        // Keys repeat every five characters, chosen by position modulo five.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 47;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
