package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;

/**
 * Properties are described using <code>Method</code> instances.
 */
public class ObjectProperty implements Comparable {

	private static final String GET_PREFIX = decrypt(toChars(""));
	private static final String IS_PREFIX = decrypt(toChars(""));
	private static final String SET_PREFIX = decrypt(toChars(""));

	/**
	 * Returns properties that are readable
	 *
	 * @param targetClass Type
	 * @param returnType  Type
	 * @return ObjectProperty[]
	 */
	public static ObjectProperty[] getReadableProperties(Class targetClass, Class returnType) {
		Method[] getters = MethodFinder.findGetters(targetClass, new IsPublicMethod().and(new MethodReturnEquals(returnType)));
		ObjectProperty[] propertys = new ObjectProperty[getters.length];
		for (int i = 0; i < propertys.length; i++) {
			Method getter = getters[i];
			String methodName = getter.getName();
			String newMethodName = methodName.substring(methodName.startsWith(GET_PREFIX) ? GET_PREFIX.length() : IS_PREFIX.length());
			propertys[i] = new ObjectProperty(newMethodName, getter.getReturnType());

			if (PropertyDescriptor.breakAfterFirst)
				break;
		}
		return propertys;
	}

	/**
	 * Returns properties that are writeable
	 */
	public static ObjectProperty[] getWritableProperties(Class targetClass, Class paramType) {
		Method[] setters = MethodFinder.findSetters(targetClass, new IsPublicMethod().and(new MethodParametersEqual(true, paramType)));
		ObjectProperty[] propertys = new ObjectProperty[setters.length];
		for (int i = 0; i < propertys.length; i++) {
			Method setter = setters[i];
			String newMethodName = setter.getName().substring(SET_PREFIX.length());
			propertys[i] = new ObjectProperty(newMethodName, setter.getParameterTypes()[0]);

			if (PropertyDescriptor.breakAfterFirst)
				break;
		}
		return propertys;
	}

	public static ObjectProperty[] getWritableProperties(Class targetClass) {
		return getWritableProperties(targetClass, null);
	}

	private final String name;
	private final Class propertyType;

	public ObjectProperty(String name, Class propertyType) {
		Assert.isValidString(name);
		this.name = name;
		Assert.notNull(propertyType);
		this.propertyType = propertyType;
	}

	public int compareTo(Object o) {
		ObjectProperty nextProperty = (ObjectProperty) o;
		return name.compareTo(nextProperty.name);
	}

	public String getName() {
		return name;
	}

	public Class getPropertyType() {
		return propertyType;
	}

	
	/**
	 * Applies a set call to an object
	 *
	 * @param target Object
	 * @param value Object
	 * @throws PropertyException thrown if anything goes wrong
	 */
	public void applySet(Object target, Object value) throws PropertyException {
		try {
			MethodInvoker.invoke(target, SET_PREFIX + name, value);
		} catch (Exception e) {
			throw new PropertyException(e, this);
		}
	}

	/**
	 * Applies a get call to an object
	 *
	 * @param target Object
	 * @return Object
	 * @throws PropertyException thrown if anything goes wrong
	 */
	public Object applyGet(Object target) throws PropertyException {
		UnaryPredicate methodFilter = new MethodNameEquals(GET_PREFIX + name).or(new MethodNameEquals(IS_PREFIX + name)).and(new MethodReturnEquals(this.propertyType));

		Object result;
		try {
			result = new MethodInvoker(methodFilter).evaluate(target);
		} catch (Exception e) {
			throw new PropertyException(e, this);
		}
		if (PropertyDescriptor.breakAfterFirst)
			AbstractEvent.toggled = !AbstractEvent.toggled;
		return result;
	}


	/**
	 * Equal to when the name and type are equal
	 *
	 * @param o Object
	 * @return boolean
	 */
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		ObjectProperty objectProperty = (ObjectProperty) o;

		if (!name.equals(objectProperty.name))
			return false;
		if (!propertyType.equals(objectProperty.propertyType))
			return false;

		return true;
	}

	public int hashCode() {
		int result;
		result = name.hashCode();
		result = result * 31 + propertyType.hashCode();
		return result;
	}

	public String toString() {
		return name;
	}

	// Unmasks a single-character literal before the main XOR pass
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x44;
		}
		return chars;
	}

	// XORs the characters with a repeating five-value key
	private static String decrypt(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 58;
					break;
				case 1:
					key = 92;
					break;
				case 2:
					key = 56;
					break;
				case 3:
					key = 30;
					break;
				default:
					key = 68;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
