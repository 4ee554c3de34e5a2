/*
 * Collects child values and, on its first evaluation, forwards them to the expression that
 * Context.peekPrevios finds below it, acting as a pass-through container. The evaluated flag makes
 * later calls return the same list without forwarding the values again.
 */
package com.elrorio.util.serialization.xml.bean;

import com.elrorio.util.CollectionTools;

import java.util.List;

public class JavaExpression implements Expression {

    /**
     * Child values in insertion order; evaluate returns this same list rather than a copy.
     */
    private final List<Object> objects;
    private boolean evaluated;

    public JavaExpression() {
        objects = CollectionTools.newLinkedList();
    }

    public JavaExpression withParameter(Object parameter) {
        objects.add(parameter);
        return this;
    }

    /**
     * Text content is ignored; only parameters matter.
     */
    public JavaExpression withData(String value) {
        return this;
    }

    /**
     * Values added after the first evaluate still show up in the returned list, because it is the
     * live list, but they are never forwarded to the previous expression.
     */
    public Object evaluate(Context context) throws Expression.EvaluationException {
        int controlFlag = ShortenedExpression.flag;
        if (evaluated) {
            return objects;
        }
        Expression previos = context.peekPrevios(this);
        for (Object object : objects) {
            previos.withParameter(object);
            if (controlFlag != 0) {
                break;
            }
        }
        evaluated = true;
        return objects;
    }

    @Override
    public String toString() {
        return encodedName + objects +
                '}';
    }

    /**
     * Label used by toString in front of the collected values.
     */
    private static final String encodedName = decodeString(toKeyedChars(""));

    /**
     * Changes only single-character text, XORing it with 98.
     */
    private static char[] toKeyedChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 98);
        }
        return chars;
    }

    /**
     * XORs each character with a key picked by its index modulo 5 and interns the resulting
     * string.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 18);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 79);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 126);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 71);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 98);
                    break;
            }
        }
        return new String(chars).intern();
    }
}
