/*
 * Turns text data into a Class by passing it to the resolver given at construction, so any name
 * mapping that resolver performs also applies here. A resolution failure surfaces as an exception
 * from evaluate. toString adds the resolver's description to the text produced by the superclass.
 */
package com.elrorio.util.serialization.xml.bean;

import com.elrorio.util.Assert;

public class ClassExpression extends ShortenedExpression {

	private final ClassResolver classResolver;

	public ClassExpression(ClassResolver classResolver) {
		Assert.notNull(classResolver);
		this.classResolver = classResolver;
	}

	@Override
	public String toString() {
		// The second label in encodedNames comes first, followed by the resolver, then the first
		// label and finally the parent's text.
		return encodedNames[1] + classResolver + encodedNames[0] + super.toString();
	}

	@Override
	protected Object evaluate() throws Exception {
		return classResolver.resolve(data.toString());
	}

	private static final String[] encodedNames = new String[]{
			decodeString(encodeChars("")),
			decodeString(encodeChars(""))
	};
	/**
	 * Changes only single-character text, XORing it with 99.
	 */
	private static char[] encodeChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 99);
		}
		return chars;
	}
	/**
	 * XORs each character with a key picked by its index modulo 5 and interns the resulting
	 * string.
	 */
	private static String decodeString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			switch (i % 5) {
				case 0: chars[i] = (char) (chars[i] ^ 92); break;
				case 1: chars[i] = (char) (chars[i] ^ 85); break;
				case 2: chars[i] = (char) (chars[i] ^ 6); break;
				case 3: chars[i] = (char) (chars[i] ^ 86); break;
				default: chars[i] = (char) (chars[i] ^ 99); break;
			}
		}
		return new String(chars).intern();
	}
}
