/*
 * Immutable description of a named property, holding whether it is required and its FieldType; the
 * two-argument constructor supplies a StringField.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;

public class PropertyDescriptor {

	private final String propertyName;
	private final boolean required;
	
	/**
	 * Public, mutable and shared by every class that reads it; the loops in ReflectionTools stop
	 * after their first iteration while it is true.
	 */
	public static boolean breakAfterFirst;
	private final FieldType fieldType;
	
	public PropertyDescriptor(String propertyName, boolean required) {
		this(propertyName, required, new StringField());
	}
	
	public PropertyDescriptor(String propertyName, boolean required, FieldType fieldType) {
		// The name is validated before anything is stored; fieldType is stored without a check.
		Assert.isValidString(propertyName);
		this.propertyName = propertyName;
		this.required = required;
		this.fieldType = fieldType;
	}

	/**
	 * @return the propertyName
	 */
	public String getPropertyName() {
		return propertyName;
	}

	/**
	 * @return the required
	 */
	public boolean isRequired() {
		return required;
	}

	public FieldType getFieldType() {
		return fieldType;
	}

	public String toString() {
		return propertyName;
	}
}
