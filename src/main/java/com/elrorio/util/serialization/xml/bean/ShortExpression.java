/*
 * Turns the element's collected text into a Short. Text outside -32768 to 32767, or not a plain
 * integer, throws NumberFormatException, which the base class wraps.
 */
package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

public class ShortExpression
    extends ShortenedExpression {

    protected Object evaluate() throws Exception {
        return new Short(data.toString());
    }

    public static class Creator
        implements ExpressionCreator {

        public ShortExpression create(Map<String, String> attributes) throws CreationException {
            return new ShortExpression();
        }
    }
}
