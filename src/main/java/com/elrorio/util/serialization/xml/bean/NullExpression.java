/*
 * Passes a null value onward. The first evaluate hands null through withParameter to the
 * expression that context.peekPrevios(this) returns, and every later call returns null without
 * doing that again. Parameters and text are ignored, and the Creator ignores attributes.
 */
package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

public class NullExpression
    implements Expression {

    private boolean evaluated;

    /**
     * Built once at class load by running the literal through encodeChars and then decodeString;
     * toString puts it in front of the evaluated flag.
     */
    private static final String prefix = decodeString(encodeChars(""));

    public NullExpression withParameter(Object parameter) {
        return this;
    }

    public NullExpression withData(String data) {
        return this;
    }

    public Object evaluate(Context context) throws EvaluationException {
        if (evaluated) {
            return null;
        }
        context.peekPrevios(this).withParameter(null);
        // Set only after the hand-off succeeds, so if peekPrevios or withParameter throws, a later
        // evaluate passes null again.
        evaluated = true;
        return null;
    }

    public String toString() {
        return prefix + evaluated + '}';
    }

    private static char[] encodeChars(String charset) {
        char[] chars = charset.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'e';
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five fixed keys, chosen by index modulo 5, and
     * interns the result.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= '=';
                    break;
                case 1:
                    chars[i] ^= '#';
                    break;
                case 2:
                    chars[i] ^= 'u';
                    break;
                case 3:
                    chars[i] ^= 'A';
                    break;
                default:
                    chars[i] ^= 'e';
                    break;
            }
        }
        return new String(chars).intern();
    }

    public static class Creator
        implements ExpressionCreator {

        public NullExpression create(Map<String, String> attributes) throws CreationException {
            return new NullExpression();
        }
    }
}
