/*
 * Builds ArrayExpression instances for the expression factory, passing each one the shared class
 * resolver plus three values read from the attribute map. The map keys are the strings in
 * encodedNames, which are computed once when the class loads by running each entry through
 * toKeyedChars and then decodeString.
 */
package com.elrorio.util.serialization.xml.bean;

import com.elrorio.util.Assert;

import java.util.Map;

public class ArrayExpression$Creator implements ExpressionCreator {

    private final ClassResolver classResolver;

    public ArrayExpression$Creator(ClassResolver classResolver) {
        Assert.notNull(classResolver);
        this.classResolver = classResolver;
    }

    /**
     * The third, second and first keys supply the id, the target class name and the length, in
     * that order; a key absent from the map gives null for that argument.
     */
    public ArrayExpression create(Map<String, String> attributes) throws ExpressionCreator.CreationException {
        return new ArrayExpression(
                attributes.get(encodedNames[2]),
                attributes.get(encodedNames[1]),
                attributes.get(encodedNames[0]),
                classResolver
        );
    }
    private static final String[] encodedNames = new String[]{
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
    };
    /**
     * Alters the text only when it has exactly one character, XORing that character with 112; text
     * of any other length is returned unchanged as a char array.
     */
    private static char[] toKeyedChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 112);
        }
        return chars;
    }
    /**
     * XORs each character in place with one of five keys, chosen by its index modulo 5, then
     * interns the result so equal strings share one instance.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0: chars[i] = (char) (chars[i] ^ 102); break;
                case 1: chars[i] = (char) (chars[i] ^ 27); break;
                case 2: chars[i] = (char) (chars[i] ^ 6); break;
                case 3: chars[i] = (char) (chars[i] ^ 68); break;
                default: chars[i] = (char) (chars[i] ^ 112); break;
            }
        }
        return new String(chars).intern();
    }
}
