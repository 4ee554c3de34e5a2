/*
 * Creates ClassExpression objects that all share the resolver given at construction, which
 * Assert.notNull requires to be non-null; the attribute map is never read.
 */
package com.elrorio.util.serialization.xml.bean;

import com.elrorio.util.Assert;

import java.util.Map;

public class ClassExpression$Creator implements ExpressionCreator {

	private final ClassResolver classResolver;

	public ClassExpression$Creator(ClassResolver classResolver) {
		Assert.notNull(classResolver);
		this.classResolver = classResolver;
	}

	public ClassExpression create(Map<String, String> attributes) throws ExpressionCreator.CreationException {
		return new ClassExpression(classResolver);
	}
}
