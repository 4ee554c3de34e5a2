/*
 * Builds a Java array during evaluation from child values that arrive through withParameter. On
 * evaluate it resolves the element type, creates and fills the array, hands it to the expression
 * below this one in the Context, and stores it as a named reference when an id is set. The result
 * is cached, so later evaluate calls return the same array without repeating those side effects.
 */
package com.elrorio.util.serialization.xml.bean;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;

import java.lang.reflect.Array;
import java.util.List;

public class ArrayExpression implements Expression {

    private final String id;
    private final String targetClass;
    private final String length;
    private final ClassResolver classResolver;
    /**
     * Element values in the order they were added; their count becomes the array length when no
     * usable length is given.
     */
    private final List<Object> parameters;
    /**
     * Cached array; it is returned as is once evaluated is true.
     */
    private Object result;
    private boolean evaluated;

    public ArrayExpression(String id, String targetClass, String length, ClassResolver classResolver) {
        this.id = id;
        this.targetClass = targetClass;
        this.length = length;
        Assert.notNull(classResolver);
        this.classResolver = classResolver;
        parameters = CollectionTools.newLinkedList();
    }

    public ArrayExpression withParameter(Object parameter) {
        parameters.add(parameter);
        return this;
    }

    /**
     * Text content is ignored; the array is built only from parameters.
     */
    public ArrayExpression withData(String data) {
        return this;
    }

    public Object evaluate(Context context) throws Expression.EvaluationException {
        if(evaluated) {
            return result;
        }
        // The steps run in this order: build, pass to the parent, store the reference, then mark
        // as evaluated. Any exception, such as a resolution failure, bad length text or a type
        // mismatch, is wrapped in EvaluationException and leaves evaluated false, so a later call
        // tries again.
        try {
            result = evaluate(getTargetClass());
            context.peekPrevios(this).withParameter(result);
            storeReference(result, context);
            evaluated = true;
            return result;
        } catch (Exception e) {
            throw new Expression.EvaluationException(e);
        }
    }

    @Override
    public String toString() {
        // Joins labels from encodedNames with every field, then closes with a brace.
        return encodedNames[2] + id + '\'' +
                encodedNames[5] + targetClass + '\'' +
                encodedNames[6] + length + '\'' +
                encodedNames[1] + classResolver +
                encodedNames[3] + parameters +
                encodedNames[4] + result +
                encodedNames[0] + evaluated +
                '}';
    }

    private Class getTargetClass() throws Exception {
        return classResolver.resolve(targetClass);
    }

    /**
     * Array.set unwraps boxed values for primitive arrays, so an Integer fits an int array but a
     * String raises IllegalArgumentException. More parameters than the length, for example three
     * values with length "2", makes the third set throw ArrayIndexOutOfBoundsException.
     */
    private Object evaluate(Class type) throws Exception {
        int controlFlag = ShortenedExpression.flag;
        Object array = Array.newInstance(type, getLength());
        for (int i = 0, size = parameters.size(); i < size; ++i) {
            Array.set(array, i, parameters.get(i));
            if (controlFlag != 0) {
                break;
            }
        }
        return array;
    }

    /**
     * Explicit length text is parsed with new Integer, so non-numeric text throws
     * NumberFormatException. With length "5" and two parameters, the array has five slots and the
     * last three keep their default null or zero.
     */
    private int getLength() {
        return StringTools.isValidString(length) ? new Integer(length) : parameters.size();
    }

    /**
     * A reference is only stored when the id passes StringTools.isValidString; a repeated id
     * replaces the earlier value in the Context.
     */
    private void storeReference(Object result, Context context) {
        if(StringTools.isValidString(id)) {
            context.put(id, result);
        }
    }
    private static final String[] encodedNames = new String[]{
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
    };
    /**
     * Changes only single-character text, XORing it with 15.
     */
    private static char[] toKeyedChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 15);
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
                case 0: chars[i] = (char) (chars[i] ^ 1); break;
                case 1: chars[i] = (char) (chars[i] ^ 30); break;
                case 2: chars[i] = (char) (chars[i] ^ 57); break;
                case 3: chars[i] = (char) (chars[i] ^ 68); break;
                default: chars[i] = (char) (chars[i] ^ 15); break;
            }
        }
        return new String(chars).intern();
    }
}
