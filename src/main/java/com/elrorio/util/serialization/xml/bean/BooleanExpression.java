/*
 * Parses text data with Boolean.valueOf, so any text other than "true", in any case, gives false.
 */
package com.elrorio.util.serialization.xml.bean;

public class BooleanExpression extends ShortenedExpression {

	@Override
	protected Object evaluate() throws Exception {
		return Boolean.valueOf(data.toString());
	}
}
