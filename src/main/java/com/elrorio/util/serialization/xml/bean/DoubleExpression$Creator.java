/*
 * Returns a new DoubleExpression on every call, without reading the attribute map.
 */
package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

public class DoubleExpression$Creator implements ExpressionCreator {

    public DoubleExpression create(Map<String, String> attributes) throws ExpressionCreator.CreationException {
        return new DoubleExpression();
    }
}
