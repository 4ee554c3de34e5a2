/*
 * Parses text data with new Float, so "1.5" or "NaN" are accepted and other text throws
 * NumberFormatException.
 */
package com.elrorio.util.serialization.xml.bean;

public class FloatExpression extends ShortenedExpression {

    @Override
    protected Object evaluate() throws Exception {
        return new Float(data.toString());
    }
}
