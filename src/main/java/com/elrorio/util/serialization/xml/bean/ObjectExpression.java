/*
 * Produces an object for an element and hands it on. The object is either one already stored in
 * the Context under idRef, or it comes from resolving targetClass through the ClassResolver and
 * then calling a constructor, a named method, a property or index accessor, or reading a field.
 * Child expressions supply arguments through withParameter, in the order they arrive. On success
 * the value goes through withParameter to the expression that context.peekPrevios(this) returns,
 * is cached, and is stored under id so that later elements can reach it by idRef.
 */
package com.elrorio.util.serialization.xml.bean;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.reflection.ConstructorInvoker;
import com.elrorio.util.reflection.FieldGetter;
import com.elrorio.util.reflection.MethodInvoker;

import java.util.List;
import java.util.Map;

public class ObjectExpression
    implements Expression {

    private final String id;
    private final String idRef;
    private final String targetClass;
    private final String field;
    private final String method;
    private final String property;
    private final String index;

    private final ClassResolver classResolver;
    /**
     * Arguments in arrival order; invokeIndexMethod inserts the parsed index at position 0, ahead
     * of them.
     */
    private final List<Object> parameters;
    /**
     * Once evaluated is true, evaluate returns this cached value without calling anything or
     * handing it on again.
     */
    private Object result;
    private boolean evaluated;

    /**
     * Decoded at class load. labels[11] is the method value that selects a constructor, labels[12]
     * and labels[13] are the accessor prefixes, and the rest only feed toString.
     */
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
        decodeString(encodeChars("")),
        decodeString(encodeChars(""))
    };

    /**
     * Only classResolver is checked. Any string may be null, and a string that fails
     * StringTools.isValidString counts as an unset attribute.
     */
    public ObjectExpression(String id, String idRef, String targetClass, String field, String method, String property,
                            String index, ClassResolver classResolver) {
        this.id = id;
        this.idRef = idRef;
        this.targetClass = targetClass;
        this.field = field;
        this.method = method;
        this.property = property;
        this.index = index;
        Assert.notNull(classResolver);
        this.classResolver = classResolver;
        parameters = CollectionTools.newLinkedList();
    }

    public ObjectExpression withParameter(Object parameter) {
        parameters.add(parameter);
        return this;
    }

    public ObjectExpression withData(String data) {
        return this;
    }

    public Object evaluate(Context context) throws EvaluationException {
        if (evaluated) {
            return result;
        }
        try {
            // A valid idRef takes priority and skips class resolution, so targetClass and every
            // selector are then ignored.
            Object target = StringTools.isValidString(idRef) ? context.get(idRef) : evaluate(getTargetClass());
            context.peekPrevios(this).withParameter(result = target);
            // Runs after the hand-off so that the same object goes under id. Together with idRef,
            // this stores an existing object under a second name.
            storeReference(target, context);
            evaluated = true;
            return target;
        } catch (Exception e) {
            throw new EvaluationException(e);
        }
    }

    public String toString() {
        int flag = ShortenedExpression.flag;
        String string = labels[3] + id + '\'' +
            labels[9] + idRef + '\'' +
            labels[4] + targetClass + '\'' +
            labels[7] + field + '\'' +
            labels[10] + method + '\'' +
            labels[5] + property + '\'' +
            labels[0] + index + '\'' +
            labels[1] + classResolver +
            labels[2] + parameters +
            labels[6] + result +
            labels[8] + evaluated + '}';
        if (AbstractEvent.toggled) {
            flag++;
            ShortenedExpression.flag = flag;
        }
        return string;
    }

    private Class getTargetClass() throws Exception {
        return classResolver.resolve(targetClass);
    }

    /**
     * Selectors are tried in a fixed order: method, property, index, field, and a constructor when
     * none is set. For example, property "size" with no parameters invokes labels[13] + "Size"
     * through MethodInvoker, with the resolved Class as the target.
     */
    private Object evaluate(Class target) throws Exception {
        if (StringTools.isValidString(method)) {
            return method.equals(labels[11]) ? invokeConstructor(target) : invokeMethod(target, method);
        } else if (StringTools.isValidString(property)) {
            return invokePropertyMethod(target);
        } else if (StringTools.isValidString(index)) {
            return invokeIndexMethod(target);
        } else if (StringTools.isValidString(field)) {
            return getField(target);
        }
        return invokeConstructor(target);
    }

    private Object invokeConstructor(Class target) throws Exception {
        return ConstructorInvoker.invoke(target, parameters.toArray());
    }

    private Object invokeMethod(Object target, String method) throws Exception {
        return MethodInvoker.invoke(target, method, parameters.toArray());
    }

    private Object invokePropertyMethod(Object target) throws Exception {
        return invokeMethod(target, resolveMethodPrefix() + capitalizeFirstLetter(property));
    }

    /**
     * The prefix is chosen before the index is inserted, so it reflects the caller's own
     * parameters, and the method name is that prefix alone. For example, index "2" with parameters
     * [v] picks labels[12] and calls it with [2, v]. A non-integer index throws
     * NumberFormatException.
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

    private Object getField(Object target) throws Exception {
        return FieldGetter.get(target, field);
    }

    private String resolveMethodPrefix() {
        return parameters.isEmpty() ? labels[13] : labels[12];
    }

    /**
     * Upper-cases only the first character, so "width" becomes "Width" and "URL" is returned as it
     * is.
     */
    private String capitalizeFirstLetter(String string) {
        char ch = string.charAt(0);
        return Character.isUpperCase(ch) ? string : Character.toUpperCase(ch) + string.substring(1);
    }

    /**
     * Skipped when id is unset; a null target is still stored.
     */
    private void storeReference(Object target, Context context) {
        if (StringTools.isValidString(id)) {
            context.put(id, target);
        }
    }

    private static char[] encodeChars(String charset) {
        char[] chars = charset.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '9';
        }
        return chars;
    }

    /**
     * Uses the same in-place XOR as the sibling classes, with this class's own five keys cycled by
     * index modulo 5, and interns the result.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= '%';
                    break;
                case 1:
                    chars[i] ^= 0x05;
                    break;
                case 2:
                    chars[i] ^= 'g';
                    break;
                case 3:
                    chars[i] ^= 'w';
                    break;
                default:
                    chars[i] ^= '9';
                    break;
            }
        }
        return new String(chars).intern();
    }

    /**
     * Builds one ObjectExpression per element and shares the single ClassResolver across all of
     * them. Attributes missing from the map arrive as null from Map.get.
     */
    public static class Creator
        implements ExpressionCreator {

        private final ClassResolver classResolver;

        private static final String[] keys = {
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
        };

        public Creator(ClassResolver classResolver) {
            Assert.notNull(classResolver);
            this.classResolver = classResolver;
        }

        /**
         * The key positions do not follow constructor order: keys[5] gives id, keys[4] idRef,
         * keys[6] targetClass, keys[2] field, keys[1] method, keys[0] property and keys[3] index.
         */
        public ObjectExpression create(Map<String, String> attributes) throws CreationException {
            return new ObjectExpression(
                attributes.get(keys[5]),
                attributes.get(keys[4]),
                attributes.get(keys[6]),
                attributes.get(keys[2]),
                attributes.get(keys[1]),
                attributes.get(keys[0]),
                attributes.get(keys[3]),
                classResolver
            );
        }

        private static char[] encodeChars(String charset) {
            char[] chars = charset.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= '7';
            }
            return chars;
        }

        private static String decodeString(char[] chars) {
            for (int i = 0, length = chars.length; i < length; i++) {
                switch (i % 5) {
                    case 0:
                        chars[i] ^= 'f';
                        break;
                    case 1:
                        chars[i] ^= '2';
                        break;
                    case 2:
                        chars[i] ^= '3';
                        break;
                    case 3:
                        chars[i] ^= '4';
                        break;
                    default:
                        chars[i] ^= '7';
                        break;
                }
            }
            return new String(chars).intern();
        }
    }
}
