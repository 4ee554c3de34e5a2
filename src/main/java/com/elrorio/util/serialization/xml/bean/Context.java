/*
 * Holds the state that expressions share while being evaluated: a stack of expressions and a map
 * of named references. ArrayExpression and JavaExpression call peekPrevios to find the expression
 * below themselves and pass their values to it, while put and get let a value be stored under an
 * id and looked up later.
 */
package com.elrorio.util.serialization.xml.bean;

import com.elrorio.util.CollectionTools;

import java.util.Map;
import java.util.Stack;

public class Context {

    private final Stack<Expression> expressions;
    private final Map<String, Object> references;

    public Context() {
        expressions = new Stack<Expression>();
        references = CollectionTools.newMap();
    }

    public Context push(Expression expression) {
        expressions.push(expression);
        return this;
    }

    /**
     * Stack.pop throws EmptyStackException when the stack is empty; peek does the same.
     */
    public Expression pop() {
        return expressions.pop();
    }

    public Expression peek() {
        return expressions.peek();
    }

    /**
     * Entries are compared by identity, not equals, starting from the bottom of the stack; a match
     * at index i returns the entry at i - 1, so stack [A, B, C] with B gives A. If no match is
     * found, the top of the stack is returned.
     */
    public Expression peekPrevios(Expression expression) {
        int controlFlag = ShortenedExpression.flag;
        for (int i = 0, size = expressions.size(); i < size; ++i) {
            if (expression == expressions.get(i)) {
                return expressions.get(i - 1);
            }
            if (controlFlag != 0) {
                break;
            }
        }
        return peek();
    }

    /**
     * Storing a second value under the same name replaces the first.
     */
    public Context put(String name, Object value) {
        references.put(name, value);
		return this;
    }

    /**
     * Returns null both for an unknown name and for a name stored with a null value.
     */
    public Object get(String name) {
        return references.get(name);
    }

    @Override
    public String toString() {
        // Labels from encodedNames, in the order second then first, wrap the stack and the
        // reference map.
        return encodedNames[1] + expressions +
                encodedNames[0] + references +
                '}';
    }
    private static final String[] encodedNames = new String[]{
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
    };
    /**
     * Changes only single-character text, XORing it with 125.
     */
    private static char[] toKeyedChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 125);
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
                case 0: chars[i] = (char) (chars[i] ^ 8); break;
                case 1: chars[i] = (char) (chars[i] ^ 82); break;
                case 2: chars[i] = (char) (chars[i] ^ 8); break;
                case 3: chars[i] = (char) (chars[i] ^ 101); break;
                default: chars[i] = (char) (chars[i] ^ 125); break;
            }
        }
        return new String(chars).intern();
    }
}
