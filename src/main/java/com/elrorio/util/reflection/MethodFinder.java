package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Set;

public class MethodFinder extends UnaryFunction<Class, Method> {

    private final UnaryPredicate<? super Method> predicate;


    /**
     * Finds first <code>Method</code> that satisfies given <code>predicate</code>.
     * @param clazz Class to search <code>Method</code>.
     * @param predicate Predicate to search.
     * @return First <code>Method</code> that satisfies given <code>predicate</code>.
     */
    public static Method find(final Class clazz, UnaryPredicate<? super Method> predicate) {
        if (clazz == null) {
            return null;
        } else {
            Method method = Algorithms.find(clazz.getDeclaredMethods(), predicate);
            return method != null ? method : find(clazz.getSuperclass(), predicate);
        }
    }

    /**
     * Finds all <code>Method</code> setters that satisfies given <code>predicate</code>.
     * Pattern includes also all setters exposed via <code>public</code> modifier.
     * @param clazz Class to search <code>Method</code>.
     * @param predicate Predicate to search.
     * @return Array of all <code>Method</code>, matching property naming convention.
     */
    public static Method[] findSetters(Class clazz, UnaryPredicate<Method> predicate) {
        Collection<Method> setters = Algorithms.copyIf(getMethods(clazz),
                new MethodNameEquals(texts[3]).and(predicate));
        return setters.toArray(new Method[setters.size()]); 
    }

    /**
     * Finds all <code>Method</code> getters that satisfies given <code>predicate</code>.
     * Pattern includes also all getters exposed via <code>public</code> modifier.
     * @param clazz Class to search <code>Method</code>.
     * @param predicate Predicate to search.
     * @return Array of all <code>Method</code>, matching property naming convention.
     */
    public static Method[] findGetters(Class clazz, UnaryPredicate<Method> predicate) {
        Collection<Method> getters = Algorithms.copyIf(getMethods(clazz),
                new MethodNameEquals(texts[2]).or(new MethodNameEquals(texts[1])).and(predicate));
        return getters.toArray(new Method[getters.size()]);
    }

    private static Collection<Method> getMethods(Class clazz) {
        Set<Method> methods =
                CollectionTools.set(clazz.getMethods());
        methods.addAll(CollectionTools.set(clazz.getDeclaredMethods()));
        return methods;
    }
    private static final String[] texts = {decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars(""))
    };

    public MethodFinder(UnaryPredicate<? super Method> predicate) {
        Assert.notNull(predicate);
        this.predicate = predicate;
    }

    /**
     * Finds first <code>Method</code> that satisfies current <code>predicate</code>.
     * @param  clazz Class to search <code>Method</code>.
     * @return First <code>Method</code> that satisfies current <code>predicate</code>,
     *         or <code>null</code> if has not been found.
     */
    @Override
    public Method evaluate(final Class clazz) {
        return find(clazz, predicate);
    }

    /**
     * Returns a string representation of this object.
     * @return a string representation of this object.
     */
    @Override
    public String toString() {
        return new StringBuilder(texts[0]).
                append(predicate).
                append('}').
                toString();
    }

    private static char[] toChars(String input)
    {
        char[]     result   = input.toCharArray();

        if (result.length == 1)
        {
            result[0] ^= '\u0037';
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
                    value     ^= 0x66;
                    break;

                case 1:
                    value     ^= 0x76;
                    break;

                case 2:
                    value     ^= 0x59;
                    break;

                case 3:
                    value     ^= 0x45;
                    break;

                default:
                    value     ^= 0x37;
                    break;
            }

            result[i]         = (char)value;
        }

        return new String(result).intern();
    }
}
