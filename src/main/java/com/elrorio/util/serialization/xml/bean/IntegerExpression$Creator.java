/*
 * Returns a new IntegerExpression on every call, without reading the attribute map.
 */
package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

public class IntegerExpression$Creator implements ExpressionCreator {

    public IntegerExpression create(Map<String, String> attributes) throws ExpressionCreator.CreationException {
        return new IntegerExpression();
    }

}
