/*
 * Turns a text value into an object of a requested type. create looks up the Creator registered
 * for the type, prepareData substitutes variable references found by getVariables with values from
 * getValue, and the substituted text goes to the creator. The public static loopBreak flag is read
 * by the loops in this package's classes, and each of them stops after one item when it is true.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.workflow.ExpressionContext;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreatorsValueFactory implements ValueFactory
{
    private static final String VARIABLE_PATTERN;
    /**
     * Keyed by the exact Class object, so int.class and Integer.class are different keys.
     */
    private final Map<Class, CreatorsValueFactory$Creator> creators;
    public static boolean loopBreak;
    public static boolean toggled;


    private static final String unsupportedTypeMessage;

    static {
        unsupportedTypeMessage = xorDecode(stringToChars(""));
        VARIABLE_PATTERN = xorDecode(stringToChars(""));
    }

    protected CreatorsValueFactory(Map<Class, CreatorsValueFactory$Creator> creators) {
        Assert.notNull(creators);
        this.creators = creators;
    }

    @Override
    public Object create(Class type, String value, ExpressionContext context) throws ValueFactory$CreationException
    {
        CreatorsValueFactory$Creator creator = creators.get(type);
        if(creator == null) {
            // An unregistered type fails with the message followed by the type's toString.
            throw new ValueFactory$CreationException(unsupportedTypeMessage + type);
        }
        // Parse failures from the creator, such as NumberFormatException, propagate unwrapped.
        return creator.create(prepareData(value, context));
    }

    private String prepareData(String value, ExpressionContext context) {
        boolean continueLoop = !CreatorsValueFactory.loopBreak;
        String result = value;

        // String.replace swaps every occurrence of a name at once, so two copies of one reference
        // both get the same value.
        for (String name : getVariables(value)) {
            result = result.replace(name, getValue(name, context));
            if(!continueLoop)
                break;
        }

        return result;
    }

    private List<String> getVariables(String value)
    {
        boolean breakLoop = CreatorsValueFactory.loopBreak;
        // The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile(VARIABLE_PATTERN);
        Matcher matcher = pattern.matcher(value);

        List variables = CollectionTools.newLinkedList();

        while(matcher.find())
        {
            String match = matcher.group();
            // Duplicate matches are skipped, so each name is resolved once, in first-seen order.
            if(!variables.contains(match))
                variables.add(match);
            if(breakLoop)
                break;
        }

        return variables;
    }

    private String getValue(String name, ExpressionContext context) {
        // strip the enclosing delimiter characters
        String key = name.substring(1, name.length() - 1);

        // A missing or null variable becomes an empty string, so its reference simply disappears
        // from the text.
        return context.getValue(key) != null ? context.getValue(key).toString() : "";
    }

    /**
     * Only a one-character input is changed, by XOR with 120; longer input passes through
     * unchanged.
     */
    private static char[] stringToChars(String string) {
        char[] c = string.toCharArray();
        if (c.length == 1) {
            c[0] ^= 120;
        }
        return c;
    }

    /**
     * XORs each char in place with a key picked by index modulo 5 (99, 55, 94, 112, 120), so index
     * 5 uses 99 again; the result is interned.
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
                    value = 99;
                    break;
                }
                case 1: {
                    value = 55;
                    break;
                }
                case 2: {
                    value = 94;
                    break;
                }
                case 3: {
                    value = 112;
                    break;
                }
                default: {
                    value = 120;
                }
            }
            chars[i] = (char) (c ^ value);
        }
        return new String(chars).intern();
    }
}
