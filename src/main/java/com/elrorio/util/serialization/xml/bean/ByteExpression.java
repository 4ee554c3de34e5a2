/*
 * Parses text data as a Byte; non-numeric text or values outside -128 to 127 throw
 * NumberFormatException.
 */
package com.elrorio.util.serialization.xml.bean;

public class ByteExpression extends ShortenedExpression {

    @Override
    protected Object evaluate() throws Exception {
        return new Byte(data.toString());
    }
}
