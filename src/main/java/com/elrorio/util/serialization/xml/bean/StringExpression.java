/*
 * Returns the element's collected text unchanged, whitespace included; an element with no text
 * yields an empty string. Its Creator ignores attributes.
 */
package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

public class StringExpression
    extends ShortenedExpression {

    protected Object evaluate() throws Exception {
        return data.toString();
    }

    public static class Creator
        implements ExpressionCreator {

        public StringExpression create(Map<String, String> attributes) throws CreationException {
            return new StringExpression();
        }
    }
}
