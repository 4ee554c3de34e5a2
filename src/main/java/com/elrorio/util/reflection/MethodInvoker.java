package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class MethodInvoker<T> extends UnaryFunction<Object, T> {

    private final UnaryPredicate<? super Method> predicate;
    private final Object[] args;

    /**
     * Invokes method passed, with arguments passed, over object <code>target</code>.
     * This method can access private methods.
     * It is something like an alias for: <code>method.invoke(target, args)</code>.
     * @param target Object on which method will be invoked.
     * @param method Predicate to pass to {@link MethodFinder#find} method.
     * @param args If any, arguments.
     * @return Result of a method.
     * @throws ReflectionException If there was any error during invocation.
     */
    public static <T> T invoke(Object target, UnaryPredicate<? super Method> method, Object... args) throws ReflectionException {
        try {
            Class targetClass = target instanceof Class ? (Class) target : target.getClass();
            Method method1 = MethodFinder.find(targetClass, method);
            method1.setAccessible(true);
            return (T) method1.invoke(target, args);
        } catch (Exception e) {
            throw new ReflectionException(e);
        }
    }

    /**
     * Calls {@link #invoke(Object, UnaryPredicate, Object[])}
     * with a {@link MethodNameEquals} and {@link MethodParametersEqual} predicate.
     * @param target A target object.
     * @param method A method name.
     * @param params A list of types representing parameters.
     * @param args If any, arguments.
     * @return Result of a method.
     * @throws ReflectionException If there was any error during invocation.
     */
    public static <T> T invoke(Object target, String method, Class[] params, Object... args) throws ReflectionException {
        return invoke(target, new MethodNameEquals(method).and(new MethodParametersEqual(true, params)), args);
    }

    /**
     * Calls {@link #invoke(Object, UnaryPredicate, Object[])}
     * with a {@link MethodNameEquals} and {@link MethodParametersEqual} predicate.
     * Types of parameters will be copied from passed values.
     * @param target A target object.
     * @param method A method name.
     * @param args If any, arguments.
     * @return Result of a method.
     * @throws ReflectionException If there was any error during invocation.
     */
    public static <T> T invoke(Object target, String method, Object... args) throws ReflectionException {
        List params = Algorithms.copy(
                TransformIterator.iterator(args, new ObjectClass()));
        return invoke(target, new MethodNameEquals(method).and(
                new MethodParametersEqual(false, params)), args);
    }

    /**
     * Calls {@link #invoke(Object, String, Object[])}
     * with a prefixed method name.
     * A parameter value will be copied on a base of a <code>value</code> type,
     * to perform implicit matching if needed (allowing variance for example).
     *
     * @param target A target object.
     * @param command A short name of a command.
     * @param value An argument.
     * @throws ReflectionException If there was any error during invocation.
     */
    public static void setProperty(Object target, String command, Object value) throws ReflectionException {
        invoke(target, texts[2] + command, value);
    }

    /**
     * Calls {@link #invoke(Object, UnaryPredicate, Object[])}
     * with a predicate matching either of two prefixed method names.
     *
     * @param target A target object.
     * @param command A short name of a command.
     * @param value An argument.
     * @throws ReflectionException If there was any error during invocation.
     */
    public static <T> T getProperty(Object target, String command, Object value) throws ReflectionException {
        return invoke(target, new MethodNameEquals(texts[1] + command).or(
                        new MethodNameEquals(texts[0] + command)), value);
    }

    public MethodInvoker(UnaryPredicate<? super Method> predicate, Object... args) {
        Assert.notNull(predicate);
        this.predicate = predicate;
        this.args = args;
    }

    @Override
    public T evaluate(Object target) {
        try {
            return invoke(target, predicate, args);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
    private static final String[] texts = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };


    /**
     * Returns a string representation of this object.
     * @return a string representation of this object.
     */
    @Override
    public String toString() {
        return new StringBuilder().
                append(texts[3]).
                append(predicate).
                append(texts[4]).
                append(Arrays.asList(args)).
                append('}').
                toString();
    }

    private static char[] toChars(String input)
    {
        char[]     result   = input.toCharArray();

        if (result.length == 1)
        {
            result[0] ^= '\u0017';
        }

        return result;
    }

    private static String decode(char[] input)
    {
        int          length;
        int          start;
        char[]       result   = input;

        for (length = result.length, start = 0; length > start; start ++)
        {
            int         i     = start;
            char        value = result[i];
            double      l     = (double)i%5;

            switch ((int)l)
            {
                case 0:
                    value     ^= 0x54;
                    break;

                case 1:
                    value     ^= 0x36;
                    break;

                case 2:
                    value     ^= 0x6F;
                    break;

                case 3:
                    value     ^= 0x3D;
                    break;

                default:
                    value     ^= 0x17;
                    break;
            }

            result[i]         = (char)value;
        }

        return new String(result).intern();
    }
}
