/*
 * Yields only the first character of the text data; empty text makes charAt throw.
 */
package com.elrorio.util.serialization.xml.bean;

public class CharacterExpression extends ShortenedExpression {

    @Override
    protected Object evaluate() throws Exception {
        return data.toString().charAt(0);
    }
}
