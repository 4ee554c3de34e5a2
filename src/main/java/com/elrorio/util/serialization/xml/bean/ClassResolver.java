/*
 * Contract for mapping a type name to a Class, which fails with a checked exception.
 */
package com.elrorio.util.serialization.xml.bean;

public interface ClassResolver {
	Class resolve(String className) throws ClassResolver$ResolvingException;
}
