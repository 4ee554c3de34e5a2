package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Constructor;

public class ConstructorFinder extends UnaryFunction<Class, Constructor> {

    private final UnaryPredicate<? super Constructor> predicate;


    /**
     * Finds first <code>Constructor</code> that satisfies given <code>predicate</code>.
     * @param clazz Class to search <code>Constructor</code>.
     * @param predicate Predicate to validate.
     * @return First <code>Constructor</code> that satisfies given <code>predicate</code>.
     */
    public static Constructor find(final Class clazz, UnaryPredicate<? super Constructor> predicate) {
        if (clazz == null) {
            return null;
        }
        return Algorithms.find(clazz.getDeclaredConstructors(), predicate);
    }

    public ConstructorFinder(UnaryPredicate<? super Constructor> predicate) {
        Assert.notNull(predicate);
        this.predicate = predicate;
    }

    /**
     * Finds first <code>Constructor</code> that satisfies current <code>predicate</code>.
     * This implementation delegates its invocation to {@link #find} method.
     * @param  clazz Class to search <code>Constructor</code>.
     * @return First <code>Constructor</code> that satisfies current <code>predicate</code>,
     *         or <code>null</code> if has not been found.
     */
    @Override
    public Constructor evaluate(Class clazz) {
        return find(clazz, predicate);
    }
    private static final String prefix = decode(toChars(""));

    /**
     * Returns a string representation of this object.
     * @return a string representation of this object.
     */
    @Override
    public String toString() {
        return new StringBuilder().
                append(prefix).
                append(predicate).
                append('}').
                toString();
    }

    private static char[] toChars(String input)
    {
        char[]     result   = input.toCharArray();

        if (result.length == 1)
        {
            result[0] ^= '\r';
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
                    value     ^= 0x49;
                    break;

                case 1:
                    value     ^= 0x21;
                    break;

                case 2:
                    value     ^= 0x77;
                    break;

                case 3:
                    value     ^= 0x43;
                    break;

                default:
                    value     ^= 0x0D;
                    break;
            }

            result[i]         = (char)value;
        }

        return new String(result).intern();
    }
}
