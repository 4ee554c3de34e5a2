/*
 * Builds an ExpressionContext from an object's dynamic attributes by reflection. One public
 * method, matched by name, returns an Iterator of attribute names, and a second public method,
 * also matched by name, is called with each name to read its value. Each name and value pair
 * becomes a context variable. An object without the iterator method yields an empty context, while
 * any exception during iteration or reading is wrapped in a CreationException.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.reflection.IsPublicMethod;
import com.elrorio.util.reflection.MethodFinder;
import com.elrorio.util.reflection.MethodInvoker;
import com.elrorio.util.reflection.MethodNameEquals;
import com.elrorio.util.workflow.ExpressionContext;

import java.lang.reflect.Method;
import java.util.Iterator;

public class DynamicAttributeContextFactory implements ExpressionContextFactory
{

    private static final String[] toStringParts;
    private final String attributeIteratorMethodName;
    private final String getAttributeValueMethodName;
    /**
     * Both predicates are built once in the constructor from the two validated method names and
     * reused for every object.
     */
    private final UnaryPredicate<Method> attributesIteratorPredicate;
    private final UnaryPredicate<Method> attributesSetPredicate;

    static {
        toStringParts = new String[] { xorDecode(stringToChars("")), xorDecode(stringToChars("")) };
    }

    public DynamicAttributeContextFactory(String attributeIteratorMethodName, String getAttributeValueMethodName)
    {
        Assert.isValidString(attributeIteratorMethodName);
        this.attributeIteratorMethodName = attributeIteratorMethodName;
        Assert.isValidString(getAttributeValueMethodName);
        this.getAttributeValueMethodName = getAttributeValueMethodName;
        attributesIteratorPredicate = (new IsPublicMethod()).and(new MethodNameEquals(this.attributeIteratorMethodName));
        attributesSetPredicate = (new IsPublicMethod()).and(new MethodNameEquals(this.getAttributeValueMethodName));
    }

    @Override
    public ExpressionContext create(Object o) throws ExpressionContextFactory$CreationException
    {
        boolean breakLoop = CreatorsValueFactory.loopBreak;
        ExpressionContext context = new ExpressionContext();
        // An object lacking the iterator method contributes no variables instead of failing.
        if(MethodFinder.find(o.getClass(), attributesIteratorPredicate) == null)
            return context;
        try
        {
            // The iterator's elements must be Strings; any other element type causes a
            // ClassCastException, which the catch below wraps.
            Iterator iterator = ((Iterator)MethodInvoker.invoke(o, attributesIteratorPredicate));

            while(true)
            {
                if(iterator.hasNext() == false) break;

                String name = (String) iterator.next();
                // Each attribute name is passed as the argument to the value method, and the
                // returned object is stored under that name.
                context.setVariable(name, MethodInvoker.invoke(o, attributesSetPredicate, name));

                if(breakLoop)
                    break;
            }
        }
        catch(Exception e)
        {
            // Every exception, checked or unchecked, is wrapped, so callers handle one exception
            // type.
            throw new ExpressionContextFactory$CreationException(e);
        }

        return context;
    }

    @Override
    public String toString() {
        // Output is toStringParts[1], the iterator method name, a single quote, toStringParts[0],
        // the value method name, a single quote and a closing brace.
        return new StringBuilder().append(toStringParts[1]).append(attributeIteratorMethodName).append('\'').append(
                toStringParts[0]).append(getAttributeValueMethodName).append('\'').append('}').toString();
    }

    /**
     * Only a one-character input is changed, by XOR with 84; longer input passes through
     * unchanged.
     */
    private static char[] stringToChars(String string) {
        char[] c = string.toCharArray();
        if (c.length == 1) {
            c[0] ^= 84;
        }
        return c;
    }

    /**
     * XORs each char in place with a key picked by index modulo 5 (119, 121, 117, 15, 84); the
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
                    value = 119;
                    break;
                }
                case 1: {
                    value = 121;
                    break;
                }
                case 2: {
                    value = 117;
                    break;
                }
                case 3: {
                    value = 15;
                    break;
                }
                default: {
                    value = 84;
                }
            }
            chars[i] = (char) (c ^ value);
        }
        return new String(chars).intern();
    }
}
