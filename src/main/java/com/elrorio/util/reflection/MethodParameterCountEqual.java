/*
 * Accepts a reflected method whose declared parameter count equals a number fixed at construction,
 * for use alongside other method predicates in searches. The count goes through an Assert check
 * against zero before it is stored. toString prints the count after a static text.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;

public class MethodParameterCountEqual extends UnaryPredicate<Method> {

    private final int count;
    /**
     * These texts are static, so both exist before any constructor runs. The first is the message
     * handed to the zero check.
     */
    private final static String[] texts = {decode(toChars("")),
        decode(toChars(""))
    };

    /**
     * Constructs a new instance of class <code>MethodParameterCountEqual</code>,
     * with exact count of parameters.
     * @param count Exact parameter count.
     */
    public MethodParameterCountEqual(int count) {
        // Compares count with a long zero, using texts[0] as the message. count is stored only
        // after this call returns.
        Assert.greaterOrEqual(count, 0L, texts[0]);
        this.count = count;
    }

    @Override
    public boolean evaluate(Method method) {
        // A varargs parameter counts as one. For example, m(String, Object...) has length 2, so it
        // matches only count 2, however many arguments a caller would pass.
        return method.getParameterTypes().length == count;
    }

    /**
     * Returns a string representation of this object.
     * @return a string representation of this object.
     */
    @Override
    public String toString() {
        return new StringBuilder().
                append(texts[1]).
                append(count).
                append('}').
                toString();
    }

    private static char[] toChars(String input)
    {
        char[]     result   = input.toCharArray();

        if (result.length == 1)
        {
            result[0] ^= '\u0019';
        }

        return result;
    }

    private static String decode(char[] input)
    {
        int          length;
        int          start;
        char[]       result   = input;

        // XORs each character in place with the key chosen by its index mod 5, then interns the
        // string.
        for (length = result.length, start = 0; length > start; start ++)
        {
            int         i     = start;
            char        value = result[i];
            double      l     = (double)i%5;

            switch ((int)l)
            {
                case 0:
                    value     ^= 0x35;
                    break;

                case 1:
                    value     ^= 0x49;
                    break;

                case 2:
                    value     ^= 0x5D;
                    break;

                case 3:
                    value     ^= 0x55;
                    break;

                default:
                    value     ^= 0x19;
                    break;
            }

            result[i]         = (char)value;
        }

        return new String(result).intern();
    }
}
