/*
 * Returns a new JavaExpression on every call; the attributes are ignored.
 */
package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

public class JavaExpression$Creator implements ExpressionCreator {

    public JavaExpression create(Map<String, String> attributes) throws ExpressionCreator.CreationException {
        return new JavaExpression();
    }
}
