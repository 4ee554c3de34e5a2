/*
 * Returns a new ByteExpression on every call; the attributes are not read.
 */
package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

public class ByteExpression$Creator implements ExpressionCreator {

    public ByteExpression create(Map<String, String> attributes) throws ExpressionCreator.CreationException {
        return new ByteExpression();
    }
}
