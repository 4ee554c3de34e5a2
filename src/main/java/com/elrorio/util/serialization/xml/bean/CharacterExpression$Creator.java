/*
 * Returns a new CharacterExpression on every call, without looking at the attribute map.
 */
package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

public class CharacterExpression$Creator implements ExpressionCreator {

    public CharacterExpression create(Map<String, String> attributes) throws ExpressionCreator.CreationException {
        return new CharacterExpression();
    }
}
