/*
 * Matches a reflected field when its whole name fits a regular expression compiled once at
 * construction. FieldGetter and FieldSetter build one from a plain name string, so that name is
 * read as a pattern. toString shows the pattern after a static prefix text and before a closing
 * brace.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Field;
import java.util.regex.Pattern;

/**
 * Class <code>FieldNameEquals</code> implements a functor which validates
 * <code>Field</code> by its name using regular expressions, through
 * <code>java.util.regex.Pattern</code> class.
 *
 * @see java.util.regex.Pattern
 */
public class FieldNameEquals extends UnaryPredicate<Field> {

    private final Pattern regex;

    public FieldNameEquals(String regex) {
        // Pattern.compile throws PatternSyntaxException for a malformed expression, so a bad name
        // fails when the predicate is built rather than during a search.
        this.regex = Pattern.compile(regex);
    }

    @Override
    public boolean evaluate(Field field) {
        // matches() needs the full name to fit, so "val.*" accepts a field named "value" while
        // "val" rejects it. Metacharacters in a plain name are not literal: "this$0" can never
        // match itself, since '$' anchors the end.
        return regex.matcher(field.getName()).matches();
    }
    private static final String prefix = decode(toChars(""));

    /**
     * Returns a string representation of this object.
     * @return a string representation of this object.
     */
    @Override
    public String toString() {
        return new StringBuilder(prefix).
                append(regex).
                append('}').
                toString();
    }

    private static char[] toChars(String input)
    {
        char[]     result   = input.toCharArray();

        if (result.length == 1)
        {
            result[0] ^= 'G';
        }

        return result;
    }

    private static String decode(char[] input)
    {
        int          length;
        int          start;
        char[]       result   = input;

        // Rewrites the array in place, XORing each character with the key for its index mod 5,
        // then interns the result.
        for (length = result.length, start = 0; length > start; start ++)
        {
            int         i     = start;
            char        value = result[i];
            double      l     = (double)i%5;

            switch ((int)l)
            {
                case 0:
                    value     ^= 0x37;
                    break;

                case 1:
                    value     ^= 0x6E;
                    break;

                case 2:
                    value     ^= 0x5D;
                    break;

                case 3:
                    value     ^= 0x19;
                    break;

                default:
                    value     ^= 0x47;
                    break;
            }

            result[i]         = (char)value;
        }

        return new String(result).intern();
    }
}
