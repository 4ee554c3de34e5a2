/*
 * Predicate over Method that accepts a method only when its declared return type equals the stored
 * class exactly. Subclasses do not match, and neither do wrapper and primitive forms of the same
 * type.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;

public class MethodReturnEquals extends UnaryPredicate<Method> {

	private final Class returnType;

	private static final String toStringLabel = decrypt(toChars(""));

	public MethodReturnEquals(Class returnType) {
		this.returnType = returnType;
	}

    public boolean evaluate(Method method) {
		// A method returning int matches int.class but not Integer.class; a null returnType never
		// matches, because equals(null) is false.
		return method.getReturnType().equals(returnType);
    }

	public String toString() {
		return toStringLabel +
				returnType +
				'}';
	}

	// Unmasks a single-character literal before the main XOR pass
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		// Only one-character inputs get this extra XOR before decrypt.
		if (chars.length == 1) {
			chars[0] ^= 0x45;
		}
		return chars;
	}

	// XORs the characters with a repeating five-value key
	private static String decrypt(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key repeats every five characters, chosen by i % 5.
			switch (i % 5) {
				case 0:
					key = 50;
					break;
				case 1:
					key = 82;
					break;
				case 2:
					key = 88;
					break;
				case 3:
					key = 126;
					break;
				default:
					key = 69;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
