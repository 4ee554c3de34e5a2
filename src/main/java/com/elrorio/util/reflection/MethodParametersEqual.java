/*
 * Predicate over Method that accepts a method when its declared parameter types line up with a
 * stored list of classes. The comparison is delegated to ReflectionTools.match, and the explicit
 * flag chooses between identical types and assignable types.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;

public class MethodParametersEqual extends UnaryPredicate<Method> {

	private final boolean explicit;
	private final Class[] parameterTypes;

	private static final String[] toStringLabels = {decrypt(toChars("")), decrypt(toChars(""))};


	public MethodParametersEqual(boolean explicit, Class... parameterTypes) {
		this.explicit = explicit;
		this.parameterTypes = parameterTypes;
	}

	public MethodParametersEqual(boolean explicit, Collection<Class> parameterTypes) {
        // The collection's iteration order decides which class is compared with which parameter
        // position.
        this(explicit, parameterTypes.toArray(new Class[parameterTypes.size()]));
	}
	
    public boolean evaluate(Method method) {
		// The method's own types are passed as the first argument, so its primitive parameters are
		// boxed before comparison; with explicit set, an int parameter matches Integer.class but
		// not int.class.
		return ReflectionTools.match(method.getParameterTypes(), parameterTypes, explicit);
    }

	public String toString() {
		return toStringLabels[0] +
				explicit  +
				toStringLabels[1] +
				Arrays.asList(parameterTypes) +
		        '}';
	}

	// Unmasks a single-character literal before the main XOR pass
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		// Only one-character inputs get this extra XOR; longer or empty inputs pass through
		// unchanged.
		if (chars.length == 1) {
			chars[0] ^= 0x43;
		}
		return chars;
	}

	// XORs the characters with a repeating five-value key
	private static String decrypt(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key cycles by position: index 0 uses the first value, index 5 uses it again, and
			// so on; XOR is its own inverse, so the same pass both masks and unmasks.
			switch (i % 5) {
				case 0:
					key = 74;
					break;
				case 1:
					key = 17;
					break;
				case 2:
					key = 16;
					break;
				case 3:
					key = 2;
					break;
				default:
					key = 67;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning makes equal results share one instance.
		return new String(chars).intern();
	}
}
