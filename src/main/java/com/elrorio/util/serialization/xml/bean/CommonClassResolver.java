/*
 * Resolves type names to classes. It first swaps a name for any substitute registered in its map,
 * then returns a primitive class when ReflectionTools recognises the name as primitive, and
 * otherwise loads the class through Class.forName. The map passed in is kept by reference, not
 * copied, so changes made by the caller or through addSubstitution affect every later resolve.
 */
package com.elrorio.util.serialization.xml.bean;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.ReflectionTools;

import java.util.HashMap;
import java.util.Map;

public class CommonClassResolver implements ClassResolver {

    private final Map<String, String> substitution;

    public CommonClassResolver(Map<String, String> substitution) {
        Assert.notNull(substitution);
        this.substitution = substitution;
    }

    /**
     * Starts with an empty HashMap, so names are used exactly as given until substitutions are
     * added.
     */
    public CommonClassResolver() {
        this(new HashMap<String, String>());
    }

    /**
     * Any failure, such as a ClassNotFoundException from forName, is wrapped in
     * ClassResolver$ResolvingException. For example, after addSubstitution("list",
     * "java.util.ArrayList"), resolve("list") returns ArrayList.class.
     */
    public Class resolve(String className) throws ClassResolver$ResolvingException {
        try {
            String typeName = getClassName(className);
            return ReflectionTools.isPrimitive(typeName) ? ReflectionTools.typeNameToPrimitiveClass(typeName) : Class.forName(typeName);
        } catch (Exception e) {
            throw new ClassResolver$ResolvingException(e);
        }
    }

    /**
     * A second call for the same name replaces the earlier target; the method returns this so
     * calls can be chained.
     */
    public CommonClassResolver addSubstitution(String className, String substitutionClassName) {
        substitution.put(className, substitutionClassName);
        return this;
    }

    @Override
    public String toString() {
        return encodedName + substitution + '}';
    }

    /**
     * Only one level of substitution is applied: with a→b and b→c registered, "a" resolves as "b".
     */
    private String getClassName(String className) {
        String name = substitution.get(className);
        return name != null ? name : className;
    }
    private static final String encodedName = decodeString(toKeyedChars(""));
    /**
     * Changes only single-character text, XORing it with 54.
     */
    private static char[] toKeyedChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 54);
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
                case 0: chars[i] = (char) (chars[i] ^ 18); break;
                case 1: chars[i] = (char) (chars[i] ^ 72); break;
                case 2: chars[i] = (char) (chars[i] ^ 100); break;
                case 3: chars[i] = (char) (chars[i] ^ 46); break;
                default: chars[i] = (char) (chars[i] ^ 54); break;
            }
        }
        return new String(chars).intern();
    }
}
