package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Field;

/**
 * Implements functor which sets a value to handled objec's field.
 * The value and field are specified by constructor.
 * 
 * Objects handled by this functor can be of any compatibile type.
 * Field can be private or super-type field.
 *
 * @see FieldFinder
 */
public class FieldSetter extends UnaryFunction<Object, Object> {

    private final UnaryPredicate<? super Field> predicate;
    private final Object value;

    /**
     * Sets value <code>newVal</code> to field <code>field</code> of target object <code>target</code>.
     *
     * @param target Target for field assigment.
     * @param field Predicate identifying field, to set value.
     * @param newVal Value to set to <code>field</code>.
     * @return <code>target</code> object with set value of field <code>field</code>. 
     * @throws ReflectionException Thrown if any reflection error occurs.
     */
    public static Object set(Object target, UnaryPredicate<? super Field> field, Object newVal) throws ReflectionException {
        try {
            Class targetClass = target instanceof Class? (Class) target : target.getClass();
            final Field fld = FieldFinder.find(targetClass, field);
            fld.setAccessible(true);
            fld.set(target, newVal);
            return target;
        } catch (Exception e) {
            throw new ReflectionException(e);
        }
    }

    /**
     * Calls {@link #set(Object, UnaryPredicate, Object)} with {@link FieldNameEquals} predicate.
     *
     * @param target Target for field assigment.
     * @param fieldName Name of accessed field.
     * @return <code>target</code> object with set value of field <code>field</code>.
     * @throws ReflectionException Thrown if any reflection error occurs.
     */
    public static Object set(Object target, String fieldName, Object newVal) throws ReflectionException {
        return set(target, new FieldNameEquals(fieldName), newVal);
    }

    public FieldSetter(UnaryPredicate<? super Field> predicate, Object value) {
        Assert.notNull(predicate);
        this.predicate = predicate;
        this.value = value;
    }


    /**
     * Sets value to field. This implementation calls an {@link #set(Object, UnaryPredicate, Object)}.
     * @param target Target for field assigment.
     * @return <code>target</code> object with set value of field <code>field</code>.
     */
    @Override
    public Object evaluate(Object target) {
        try {
            return set(target, predicate, value);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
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
                append(predicate).
                append(texts[0]).
                append(value).
                append('}').
                toString();
    }

    private static char[] toChars(String input)
    {
        char[]     result   = input.toCharArray();

        if (result.length == 1)
        {
            result[0] ^= '\u0015';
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
                    value     ^= 0x50;
                    break;

                case 1:
                    value     ^= 0x4C;
                    break;

                case 2:
                    value     ^= 0x6C;
                    break;

                case 3:
                    value     ^= 0x12;
                    break;

                default:
                    value     ^= 0x15;
                    break;
            }

            result[i]         = (char)value;
        }

        return new String(result).intern();
    }
}
