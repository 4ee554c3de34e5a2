/*
 * Returns a new FloatExpression on every call, without reading the attribute map.
 */
package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

public class FloatExpression$Creator implements ExpressionCreator {

    public FloatExpression create(Map<String, String> attributes) throws ExpressionCreator.CreationException {
        return new FloatExpression();
    }

}
