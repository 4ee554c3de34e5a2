/*
 * Returns a new BooleanExpression on every call, ignoring the attribute map.
 */
package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

public class BooleanExpression$Creator implements ExpressionCreator {

	public BooleanExpression create(Map<String, String> attributes) throws ExpressionCreator.CreationException {
		return new BooleanExpression();
	}
}
