package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Field;

public class FieldFinder extends UnaryFunction<Class, Field> {

    private final UnaryPredicate<? super Field> predicate;


    /**
     * Finds first <code>Field</code> that satisfies given <code>predicate</code>.
     * @param clazz Class to search <code>Field</code>.
     * @param predicate Predicate to validate.
     * @return First <code>Field</code> that satisfies given <code>predicate</code>.
     */
    public static Field find(final Class clazz, UnaryPredicate<? super Field> predicate) {
        if (clazz == null) {
            return null;
        } else {
            Field field = Algorithms.find(clazz.getDeclaredFields(), predicate);
            return  field != null ? field : find(clazz.getSuperclass(), predicate);
        }
    }

    public FieldFinder(UnaryPredicate<? super Field> predicate) {
        Assert.notNull(predicate);
        this.predicate = predicate;
    }

    /**
     * Finds first <code>Field</code> that satisfies current <code>predicate</code>.
     * This implementation delegates its invocation to {@link #find} method.
     * @param  clazz Class to search <code>Field</code>.
     * @return First <code>Field</code> that satisfies current <code>predicate</code>,
     *         or <code>null</code> if has not been found.
     */
    @Override
    public Field evaluate(Class clazz) {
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
            result[0] ^= ')';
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
                    value     ^= 0x67;
                    break;

                case 1:
                    value     ^= 0x52;
                    break;

                case 2:
                    value     ^= 0x1A;
                    break;

                case 3:
                    value     ^= 0x6C;
                    break;

                default:
                    value     ^= 0x29;
                    break;
            }

            result[i]         = (char)value;
        }

        return new String(result).intern();
    }
}
