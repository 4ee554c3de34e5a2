/*
 * Tests a reflected constructor's parameter types against a type list fixed at construction. It
 * passes the constructor's types, the stored types and the explicit flag to ReflectionTools.match,
 * and returns that answer unchanged. An instance can be reused on many constructors, because
 * evaluate reads only final fields. toString prints the flag and the type list between two static
 * texts.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collection;

/**
Class <code>ConstructorParametersEqual</code> implements a functor which validates
<code>Constructor</code> according to specified list of parameter types. It is
able to operate in explicit or implicit mode.
*/
public class ConstructorParametersEqual extends UnaryPredicate<Constructor> {

    private final boolean      explicit;
    private final Class[]      parameterTypes;

    public ConstructorParametersEqual(boolean explicit, Class... parameterTypes) {
        this.explicit = explicit;
        // The array is kept as given, so later writes to the caller's array change what this
        // predicate matches.
        this.parameterTypes = parameterTypes;
    }

    public ConstructorParametersEqual(boolean explicit, Collection<Class> parameterTypes) {
        // A null collection fails here with NullPointerException, and an empty one yields a
        // zero-length array.
        this(explicit, parameterTypes.toArray(new Class[parameterTypes.size()]));
    }

    @Override
    public boolean evaluate(Constructor ctor) {
        return ReflectionTools.match(ctor.getParameterTypes(), parameterTypes, explicit);
    }
    /**
     * Built once at class initialization. Each toChars call returns a fresh array, which decode
     * then overwrites.
     */
    private static final String[] texts = {decode(toChars("")),
            decode(toChars(""))
    };

    /**
     * Returns a string representation of this object.
     * @return a string representation of this object.
     */
    @Override
    public String toString() {
        return new StringBuilder().
                append(texts[1]).
                append(explicit).
                append(texts[0]).
                append(Arrays.asList(parameterTypes)).
                append('}').
                toString();
    }

    private static char[] toChars(String input)
    {
        char[]     result   = input.toCharArray();

        if (result.length == 1)
        {
            result[0] ^= 'b';
        }

        return result;
    }

    private static String decode(char[] input)
    {
        int          length;
        int          start;
        char[]       result   = input;

        // Each character is XORed with one of five keys, picked by its index mod 5, so index 7
        // uses the case-2 key. The rewritten array is then turned into an interned string.
        for (length = result.length, start = 0; length > start; start ++)
        {
            int         i     = start;
            char        value = result[i];
            double      l     = (double)i%5;

            switch ((int)l)
            {
                case 0:
                    value     ^= 0x48;
                    break;

                case 1:
                    value     ^= 0x7E;
                    break;

                case 2:
                    value     ^= 0x68;
                    break;

                case 3:
                    value     ^= 0x50;
                    break;

                default:
                    value     ^= 0x62;
                    break;
            }

            result[i]         = (char)value;
        }

        return new String(result).intern();
    }
}
