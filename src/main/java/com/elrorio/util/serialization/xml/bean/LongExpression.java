/*
 * Turns the element's collected text into a Long. Text that is not a plain integer, including text
 * with surrounding whitespace, throws NumberFormatException, which the base class wraps.
 */
package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

public class LongExpression
    extends ShortenedExpression {

    protected Object evaluate() throws Exception {
        return new Long(data.toString());
    }

    public static class Creator
        implements ExpressionCreator {

        public LongExpression create(Map<String, String> attributes) throws CreationException {
            return new LongExpression();
        }
    }
}
