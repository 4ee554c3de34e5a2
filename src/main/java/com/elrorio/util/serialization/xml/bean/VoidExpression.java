/*
 * Makes a call on a target and keeps the outcome. The target is the Class resolved from
 * targetClass or, when targetClass is unset, the value of evaluating the expression that
 * context.peekPrevios(this) returns. The call is a named method, a property accessor or an indexed
 * accessor, with arguments gathered through withParameter; array targets go through
 * java.lang.reflect.Array instead. Unlike ObjectExpression, it hands nothing onward: the result is
 * only cached and stored under id.
 */
package com.elrorio.util.serialization.xml.bean;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.MethodInvoker;
import com.elrorio.util.reflection.ReflectionTools;

import java.lang.reflect.Array;
import java.util.List;
import java.util.Map;

public class VoidExpression
    implements Expression {

    private final String id;
    private final String targetClass;
    private final String method;
    private final String property;
    private final String index;

    private final ClassResolver classResolver;
    /**
     * Arguments in arrival order. For an array target, position 0 is the index and position 1 is
     * the value to set.
     */
    private final List<Object> parameters;
    private Object result;
    private boolean evaluated;

    private static final String[] labels = {
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars(""))
    };

    /**
     * Only classResolver is checked. Strings may be null, meaning unset, and there is no idRef or
     * field selector here.
     */
    public VoidExpression(String id, String targetClass, String method, String property, String index,
                          ClassResolver classResolver) {
        this.id = id;
        this.targetClass = targetClass;
        this.method = method;
        this.property = property;
        this.index = index;
        Assert.notNull(classResolver);
        this.classResolver = classResolver;
        parameters = CollectionTools.newLinkedList();
    }

    public VoidExpression withParameter(Object parameter) {
        parameters.add(parameter);
        return this;
    }

    public VoidExpression withData(String data) {
        return this;
    }

    public Object evaluate(Context context) throws EvaluationException {
        if (evaluated) {
            return result;
        }
        try {
            result = evaluate(resolveTarget(context));
            // Stored even when the call returns null, and before evaluated is set, so a failure
            // here leaves the expression to be retried.
            storeReference(result, context);
            evaluated = true;
            return result;
        } catch (Exception e) {
            throw new EvaluationException(e);
        }
    }

    public String toString() {
        return labels[2] + id + '\'' +
            labels[4] + targetClass + '\'' +
            labels[7] + method + '\'' +
            labels[8] + property + '\'' +
            labels[1] + index + '\'' +
            labels[5] + classResolver +
            labels[3] + parameters +
            labels[0] + result +
            labels[6] + evaluated + '}';
    }

    private Object resolveTarget(Context context) throws Exception {
        // Without targetClass, the target comes from evaluating the previous expression again. If
        // that expression is an ObjectExpression or a ShortenedExpression, the repeat call returns
        // its cached result without redoing its work.
        return StringTools.isValidString(targetClass) ? getTargetClass() : context.peekPrevios(this).evaluate(context);
    }

    private Object getTargetClass() throws Exception {
        return classResolver.resolve(targetClass);
    }

    /**
     * Selectors are tried in the order method, property, index. Unlike ObjectExpression there is
     * no field or constructor fallback, and an element with none of them fails with labels[9].
     */
    private Object evaluate(Object target) throws Exception {
        if (StringTools.isValidString(method)) {
            return invokeMethod(target, method);
        } else if (StringTools.isValidString(property)) {
            return invokePropertyMethod(target);
        } else if (StringTools.isValidString(index)) {
            return invokeIndexMethod(target);
        }
        throw new Exception(labels[9]);
    }

    private Object invokeMethod(Object target, String method) throws Exception {
        // ReflectionTools.isArray sends arrays to invokeArrayMethod, so on arrays only a method
        // name equal to labels[10] or labels[12] succeeds.
        return ReflectionTools.isArray(target) ? invokeArrayMethod(target, method) :
            MethodInvoker.invoke(target, method, parameters.toArray());
    }

    private Object invokePropertyMethod(Object target) throws Exception {
        return invokeMethod(target, resolveMethodPrefix() + capitalizeFirstLetter(property));
    }

    /**
     * For example, index "3" with parameters [x] picks labels[12] and calls it with [3, x]; on an
     * array this becomes Array.set(target, 3, x) and returns x.
     */
    private Object invokeIndexMethod(Object target) throws Exception {
        String method = resolveMethodPrefix();
        Integer index = new Integer(this.index);
        if (parameters.isEmpty()) {
            parameters.add(index);
            if (ShortenedExpression.flag != 0) {
                parameters.add(0, index);
            }
        } else {
            parameters.add(0, index);
        }
        return invokeMethod(target, method);
    }

    /**
     * Reads at parameters[0], or writes parameters[1] at parameters[0] and returns the written
     * value. An index that is not an Integer throws ClassCastException, a missing value throws
     * IndexOutOfBoundsException, and an out-of-range index throws ArrayIndexOutOfBoundsException.
     * Any other name throws with labels[11] followed by the name.
     */
    private Object invokeArrayMethod(Object target, String method) throws Exception {
        if (labels[10].equals(method)) {
            return Array.get(target, (Integer) parameters.get(0));
        } else if (labels[12].equals(method)) {
            Object value = parameters.get(1);
            Array.set(target, (Integer) parameters.get(0), value);
            return value;
        }
        throw new Exception(labels[11] + method);
    }

    /**
     * Returns labels[10] when no arguments have been collected and labels[12] otherwise. These are
     * the same two names invokeArrayMethod accepts, so on arrays the index path maps onto
     * Array.get and Array.set.
     */
    private String resolveMethodPrefix() {
        return parameters.isEmpty() ? labels[10] : labels[12];
    }

    /**
     * Upper-cases only the first character, so "count" becomes "Count". An empty string throws on
     * charAt(0).
     */
    private String capitalizeFirstLetter(String string) {
        char ch = string.charAt(0);
        return Character.isUpperCase(ch) ? string : Character.toUpperCase(ch) + string.substring(1);
    }

    private void storeReference(Object target, Context context) {
        if (StringTools.isValidString(id)) {
            context.put(id, target);
        }
    }

    private static char[] encodeChars(String charset) {
        char[] chars = charset.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x02;
        }
        return chars;
    }

    /**
     * XORs in place with five keys cycled by index modulo 5, then interns the result.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= '$';
                    break;
                case 1:
                    chars[i] ^= 0x53;
                    break;
                case 2:
                    chars[i] ^= '(';
                    break;
                case 3:
                    chars[i] ^= 'Y';
                    break;
                default:
                    chars[i] ^= 0x02;
                    break;
            }
        }
        return new String(chars).intern();
    }

    public static class Creator
        implements ExpressionCreator {

        private final ClassResolver classResolver;

        private static final String[] keys = {
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars(""))
        };

        public Creator(ClassResolver classResolver) {
            Assert.notNull(classResolver);
            this.classResolver = classResolver;
        }

        /**
         * Attributes map onto the constructor in reverse key order: keys[4] gives id, keys[3]
         * targetClass, keys[2] method, keys[1] property and keys[0] index. Missing attributes
         * arrive as null.
         */
        public VoidExpression create(Map<String, String> attributes) throws CreationException {
            return new VoidExpression(
                attributes.get(keys[4]),
                attributes.get(keys[3]),
                attributes.get(keys[2]),
                attributes.get(keys[1]),
                attributes.get(keys[0]),
                classResolver
            );
        }

        private static char[] encodeChars(String charset) {
            char[] chars = charset.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 'q';
            }
            return chars;
        }

        private static String decodeString(char[] chars) {
            for (int i = 0, length = chars.length; i < length; i++) {
                switch (i % 5) {
                    case 0:
                        chars[i] ^= 'C';
                        break;
                    case 1:
                        chars[i] ^= 0x1D;
                        break;
                    case 2:
                        chars[i] ^= 'X';
                        break;
                    case 3:
                        chars[i] ^= '\u0018';
                        break;
                    default:
                        chars[i] ^= 'q';
                        break;
                }
            }
            return new String(chars).intern();
        }
    }
}
