package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Field;

/**
 * Provides convenient tools to get a value of <code>Field</code>.
 *
 * @see #get(Object, UnaryPredicate)
 */
public class FieldGetter<T> extends UnaryFunction<Object, T> {

    private final UnaryPredicate<? super Field> predicate;


    /**
     * Gets the value of <code>predicate</code> <code>Field</code>,
     * according of an object target.
     * This method can  access private fields.
     * To resolve a field,
     * is using special {@link FieldFinder} functor.
     *
     * @param target Target for field access.
     * @param predicate Predicate to search <code>Field</code>.
     * @return Value of <code>field</code>, for currently <code>target</code> object.
     * @throws ReflectionException Thrown if any reflection error occured.
     */
    public static <T> T get(Object target , UnaryPredicate<? super Field> predicate) throws ReflectionException {
        try {
            Class targetClass = target instanceof Class ? (Class) target : target.getClass();
            final Field field = FieldFinder.find(targetClass, predicate);
            field.setAccessible(true);
            return (T) field.get(target);
        } catch (Exception e) {
            throw new ReflectionException(e);
        }
    }

    /**
     * Calls {@link #get(Object, UnaryPredicate)} with {@link FieldNameEquals} predicate.
     *
     * @param target Target for field access.
     * @param fieldName Name of accessed field.
     * @return Value of <code>field</code>, for currently <code>target</code> object.
     * @throws ReflectionException Thrown if any reflection error occured.
     */
    public static <T> T get(Object target, String fieldName) throws ReflectionException {
        return get(target, new FieldNameEquals(fieldName));
    }

    public FieldGetter(UnaryPredicate<? super Field> predicate) {
        Assert.notNull(predicate);
        this.predicate = predicate;
    }


    /**
     * This method is a shortcut for a {@link #get(Object, UnaryPredicate)} method call.
     * It is safe to call this method from functor context,
     * in a case, when the {@link ReflectionException} is thrown.
     * <code>IllegalArgumentException</code> will be thrown.
     * 
     * @param target Target for field access.
     * @return Value of <code>field</code>, for currently <code>target</code> object.
     * @throws IllegalArgumentException Thrown on all errors instead of ReflectionException.
     */
    @Override
    public T evaluate(Object target) {
        try {
            return get(target, predicate);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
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
            result[0] ^= '9';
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
                    value     ^= 0x0C;
                    break;

                case 2:
                    value     ^= 0x44;
                    break;

                case 3:
                    value     ^= 0x54;
                    break;

                default:
                    value     ^= 0x39;
                    break;
            }

            result[i]         = (char)value;
        }

        return new String(result).intern();
    }
}
