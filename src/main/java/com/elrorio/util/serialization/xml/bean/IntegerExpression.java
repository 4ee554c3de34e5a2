/*
 * Parses text data as an Integer; non-numeric text or values outside the int range throw
 * NumberFormatException.
 */
package com.elrorio.util.serialization.xml.bean;

public class IntegerExpression extends ShortenedExpression {

    @Override
    protected Object evaluate() throws Exception {
        return new Integer(data.toString());
    }
}
