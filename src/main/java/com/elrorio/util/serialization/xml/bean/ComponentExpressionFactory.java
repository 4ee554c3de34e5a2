/*
 * Maps expression names to ExpressionCreator objects and turns a name plus an attribute map into a
 * new Expression by handing the map to the creator registered for that name. createDefault
 * registers fifteen creators under names taken from encodedNames, and passes the given
 * ClassResolver to the object, void, class and array creators. The creators map is kept by
 * reference, so withCreator also changes any map given to the constructor.
 */
package com.elrorio.util.serialization.xml.bean;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.util.HashMap;
import java.util.Map;

public class ComponentExpressionFactory implements ExpressionFactory {

    private final Map<String, ExpressionCreator> creators;

    /**
     * Indices 0 to 14 of encodedNames serve as keys here; index 15 is used by toString and index
     * 16 by the unknown-name message. If two keys were equal, the later withCreator call would
     * replace the earlier creator.
     */
    public static ComponentExpressionFactory createDefault(ClassResolver classResolver) {
        int controlFlag = ShortenedExpression.flag;
        ComponentExpressionFactory factory = new ComponentExpressionFactory()
                .withCreator(encodedNames[2], new JavaExpression$Creator())
                .withCreator(encodedNames[5], new ObjectExpression.Creator(classResolver))
                .withCreator(encodedNames[3], new VoidExpression.Creator(classResolver))
                .withCreator(encodedNames[12], new StringExpression.Creator())
                .withCreator(encodedNames[1], new ClassExpression$Creator(classResolver))
                .withCreator(encodedNames[11], new NullExpression.Creator())
                .withCreator(encodedNames[4], new ArrayExpression$Creator(classResolver))
                .withCreator(encodedNames[10], new BooleanExpression$Creator())
                .withCreator(encodedNames[6], new ByteExpression$Creator())
                .withCreator(encodedNames[14], new CharacterExpression$Creator())
                .withCreator(encodedNames[7], new ShortExpression.Creator())
                .withCreator(encodedNames[0], new IntegerExpression$Creator())
                .withCreator(encodedNames[13], new LongExpression.Creator())
                .withCreator(encodedNames[8], new FloatExpression$Creator())
                .withCreator(encodedNames[9], new DoubleExpression$Creator());
        if (controlFlag != 0) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
        return factory;
    }
    /**
     * Assert.notNull rejects a null map; the map given here is used directly as the registry.
     */
    public ComponentExpressionFactory(Map<String, ExpressionCreator> creators) {
        Assert.notNull(creators);
        this.creators = creators;
    }

    public ComponentExpressionFactory() {
        this(new HashMap<String, ExpressionCreator>());
    }

    /**
     * An unregistered name throws CreationException, whose message is encodedNames[16] followed by
     * the name. Any exception from the creator, including ExpressionCreator.CreationException, is
     * wrapped, so callers only need to handle ExpressionFactory.CreationException.
     */
    public Expression create(String expressionName, Map<String, String> attributes) throws ExpressionFactory.CreationException {
        ExpressionCreator creator = creators.get(expressionName);
        if (creator == null) {
            throw new ExpressionFactory.CreationException(encodedNames[16] + expressionName);
        }
        try {
			return creator.create(attributes);
		} catch (Exception e) {
			throw new ExpressionFactory.CreationException(e);
		}
	}

    /**
     * Registering a name that is already present replaces its creator; returning this allows the
     * chained calls used in createDefault.
     */
    public ComponentExpressionFactory withCreator(String expressionName, ExpressionCreator creator) {
        creators.put(expressionName, creator);
		return this;
    }

    @Override
    public String toString() {
        // Label from encodedNames, followed by the map's own text and a closing brace.
        return encodedNames[15] + creators + '}';
    }
    private static final String[] encodedNames = new String[]{
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
    };
    /**
     * Changes only single-character text, XORing it with 102.
     */
    private static char[] toKeyedChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 102);
        }
        return chars;
    }
    /**
     * XORs each character with a key picked by its index modulo 5 and interns the resulting
     * string.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0: chars[i] = (char) (chars[i] ^ 18); break;
                case 1: chars[i] = (char) (chars[i] ^ 36); break;
                case 2: chars[i] = (char) (chars[i] ^ 83); break;
                case 3: chars[i] = (char) (chars[i] ^ 17); break;
                default: chars[i] = (char) (chars[i] ^ 102); break;
            }
        }
        return new String(chars).intern();
    }
}
