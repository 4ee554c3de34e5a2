/*
 * Matches a reflected method when its whole name fits a regular expression compiled once at
 * construction. MethodFinder combines instances with and/or to pick getters and setters.
 * MethodInvoker pairs one with MethodParametersEqual, so any method name given to invoke is read
 * as a pattern. toString puts the pattern after a static prefix, followed by a quote and a closing
 * brace.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

/**
 * Class <code>MethodNameEquals</code> implements a functor which validates
 * <code>Method</code> by its name using regular expressions, through
 * <code>java.util.regex.Pattern</code> class.
 *
 * @see java.util.regex.Pattern
 */
public class MethodNameEquals extends UnaryPredicate<Method> {

    private final Pattern regex;

    public MethodNameEquals(String regex) {
        // A malformed pattern throws PatternSyntaxException here, before any search runs.
        this.regex = Pattern.compile(regex);
    }

    @Override
    public boolean evaluate(Method method) {
        // This is a full match on getName(): "get.*" accepts "getName", while "get" alone rejects
        // it. Overloads share one name, so this predicate cannot tell them apart, and a parameter
        // predicate must be added for that.
        return regex.matcher(method.getName()).matches();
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
                append(regex).
                append('\'').
                append('}').
                toString();
    }

    private static char[] toChars(String input)
    {
        char[]     result   = input.toCharArray();

        if (result.length == 1)
        {
            result[0] ^= 'x';
        }

        return result;
    }

    private static String decode(char[] input)
    {
        int          length;
        int          start;
        char[]       result   = input;

        // Each character is XORed in place with the key for its index mod 5, so index 5 wraps back
        // to the case-0 key. The string is then interned.
        for (length = result.length, start = 0; length > start; start ++)
        {
            int         i     = start;
            char        value = result[i];
            double      l     = (double)i%5;

            switch ((int)l)
            {
                case 0:
                    value     ^= 0x41;
                    break;

                case 1:
                    value     ^= 0x19;
                    break;

                case 2:
                    value     ^= 0x1C;
                    break;

                case 3:
                    value     ^= 0x19;
                    break;

                default:
                    value     ^= 0x78;
                    break;
            }

            result[i]         = (char)value;
        }

        return new String(result).intern();
    }
}
