/*
 * Builds an ExpressionContext from an object's readable properties, limited to the value types
 * given at construction. For each type in order, addVariables asks ObjectProperty for the readable
 * properties of that type on the object's runtime class, reads each one and stores it under the
 * property name. Any exception while reading is wrapped in a CreationException, so one failing
 * getter aborts the whole context.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.ExpressionContext;

import java.util.Arrays;

public class PropertyContextFactory implements ExpressionContextFactory
{
    private final Class[] valueTypes;

    public PropertyContextFactory(Class... valueTypes)
    {
        // The caller's array is kept as is; with no arguments it is empty and create returns an
        // empty context.
        this.valueTypes = valueTypes;
    }

    @Override
    public ExpressionContext create(Object o) throws ExpressionContextFactory$CreationException
    {
        boolean breakLoop = CreatorsValueFactory.loopBreak;
        ExpressionContext result = new ExpressionContext();

        try
        {
            Class[] types = valueTypes;
            int count = types.length;

            for(int index = 0; index < count; ++index)
            {
                Class valueType = types[index];
                addVariables(valueType, o, result);

                if (breakLoop)
                    break;
            }
        }
        catch(Exception e)
        {
            throw new ExpressionContextFactory$CreationException(e);
        }

        return result;
    }

    private void addVariables(Class valueType, Object o, ExpressionContext context) throws Exception
    {
        boolean breakLoop = CreatorsValueFactory.loopBreak;
        // Uses the runtime class, so properties declared only on a subclass are found too.
        ObjectProperty[] properties = ObjectProperty.getReadableProperties(o.getClass(), valueType);
        int count = properties.length;
        int index = 0;

        while(true)
        {
            if(index >= count)
                break;

            ObjectProperty property = properties[index];
            Object value = property.applyGet(o);
            // A null property value is passed to setVariable unchanged.
            context.setVariable(property.getName(), value);
            ++index;

            if(breakLoop)
                break;
        }

    }

    @Override
    public String toString() {
        // Arrays.asList gives a readable list of the classes between the prefix and the closing
        // brace.
        return toStringPrefix + Arrays.asList(valueTypes) + '}';
    }

    /**
     * Only a one-character input is changed, by XOR with 125; longer input passes through
     * unchanged.
     */
    private final static String toStringPrefix = xorDecode(stringToChars(""));

    private static char[] stringToChars(String string) {
        char[] c = string.toCharArray();
        if (c.length == 1) {
            c[0] ^= 125;
        }
        return c;
    }

    /**
     * XORs each char in place with a key picked by index modulo 5 (110, 100, 6, 109, 125); the
     * result is interned.
     */
    private static String xorDecode(char[] string) {
        int value;
        char[] input = string;
        int length = string.length;
        char[] chars = input;
        for (int i = 0; i < length; ++i) {
            char c = chars[i];
            switch (i % 5) {
                case 0: {
                    value = 110;
                    break;
                }
                case 1: {
                    value = 100;
                    break;
                }
                case 2: {
                    value = 6;
                    break;
                }
                case 3: {
                    value = 109;
                    break;
                }
                default: {
                    value = 125;
                }
            }
            chars[i] = (char) (c ^ value);
        }
        return new String(chars).intern();
    }
}
