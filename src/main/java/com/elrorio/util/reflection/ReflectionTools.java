/*
 * Static helpers for reflection: gathering interfaces along a superclass chain, instantiating
 * classes found in a jar, converting between wrapper classes, primitive classes and primitive type
 * names, and comparing parameter type arrays. Name lookups intern the incoming string and compare
 * it by identity against typeNameLiterals, a table built once at class load. The private
 * constructor keeps the class from being instantiated.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.ClassFilter;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.JarClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ReflectionTools {

	/**
	 * Stops at Object, which contributes an empty array, so clazz must be a class whose superclass
	 * chain reaches Object.
	 */
	public static Class[] getClassInterfaces(Class clazz) {
		if (Object.class.equals(clazz))
			return new Class[0];

		List interfaces = CollectionTools.newLinkedList();
		// Directly declared interfaces come first, then the superclass's: for A extends B
		// implements I, with B implements J, the result is [I, J]. Super-interfaces of interfaces
		// are not followed, and duplicates are kept.
		interfaces.addAll(Arrays.asList(clazz.getInterfaces()));
		interfaces.addAll(Arrays.asList(getClassInterfaces(clazz.getSuperclass())));

		return (Class[]) interfaces.toArray(new Class[interfaces.size()]);
	}

	public static List loadObjects(File jarFile, ClassFilter classNameFilter) {
		List objects = new ArrayList();

		for (Class jsClass : JarClassLoader.loadClasses(jarFile, classNameFilter)) {
			try {
				// Each class is instantiated through its no-argument constructor; a failure is
				// logged as a warning and skipped, so the list can be shorter than the set of
				// loaded classes.
				objects.add(jsClass.newInstance());
			} catch (Exception e) {
				// Entries 9 and 10 of the literal table supply the logger name and the message.
				Logger.getLogger(typeNameLiterals[9]).log(Level.WARNING, typeNameLiterals[10], e);
			}
			if(PropertyDescriptor.breakAfterFirst) break;
		}

		return objects;
	}


	public static Class primitiveTypeFor(Class clazz) {
		// Compares Class objects by identity; a primitive class such as int.class, or any
		// non-wrapper, gives null.
		if (clazz == Boolean.class)
			return Boolean.TYPE;
		else if (clazz == Byte.class)
			return Byte.TYPE;
		else if (clazz == Character.class)
			return Character.TYPE;
		else if (clazz == Short.class)
			return Short.TYPE;
		else if (clazz == Integer.class)
			return Integer.TYPE;
		else if (clazz == Long.class)
			return Long.TYPE;
		else if (clazz == Float.class)
			return Float.TYPE;
		else if (clazz == Double.class)
			return Double.TYPE;
		else if (clazz == Void.class)
			return Void.TYPE;
		else
			return null;
	}

	public static boolean isPrimitive(Class clazz) {
		// Only wrapper classes count here, so isPrimitive(Integer.class) is true and
		// isPrimitive(int.class) is false.
		return primitiveTypeFor(clazz) != null;
	}

	public static boolean isPrimitive(String className) {
        // The comparisons below use ==, which only works because both sides are interned: decrypt
        // interns every table entry.
        className = className.intern();

        return
				className == typeNameLiterals[7] ||
                className == typeNameLiterals[4] ||
				className == typeNameLiterals[0] ||
                className == typeNameLiterals[6] ||
				className == typeNameLiterals[2] ||
                className == typeNameLiterals[3] ||
				className == typeNameLiterals[8] ||
                className == typeNameLiterals[1] ||
				className == typeNameLiterals[5];
	}

	public static Class typeToClass(Class clazz) {
        // A primitive's name is looked up in the table, so int.class becomes Integer.class;
        // non-primitive classes are returned unchanged.
        return clazz.isPrimitive() ? typeNameToClass(clazz.getName()) : clazz;
	}

	public static Class typeNameToClass(String typeName) {
        // The same nine table entries are checked in the same order as isPrimitive(String); an
        // unknown name gives null.
        typeName = typeName.intern();

        if (typeName == typeNameLiterals[7]) {
            return Boolean.class;
        } else if (typeName == typeNameLiterals[4]) {
            return Byte.class;
        } else if (typeName == typeNameLiterals[0]) {
            return Character.class;
        } else if (typeName == typeNameLiterals[6]) {
            return Short.class;
        } else if (typeName == typeNameLiterals[2]) {
            return Integer.class;
        } else if (typeName == typeNameLiterals[3]) {
            return Long.class;
        } else if (typeName == typeNameLiterals[8]) {
            return Float.class;
        } else if (typeName == typeNameLiterals[1]) {
            return Double.class;
        } else if (typeName == typeNameLiterals[5]) {
            return Void.class;
        } else {
            return null;
        }
	}

	public static Class typeNameToPrimitiveClass(String typeName) {
        // Uses the same table as typeNameToClass but returns the primitive TYPE objects.
        typeName = typeName.intern();

        if (typeName == typeNameLiterals[7]) {
			return Boolean.TYPE;
        } else if (typeName == typeNameLiterals[4]) {
			return Byte.TYPE;
        } else if (typeName == typeNameLiterals[0]) {
			return Character.TYPE;
        } else if (typeName == typeNameLiterals[6]) {
			return Short.TYPE;
        } else if (typeName == typeNameLiterals[2]) {
			return Integer.TYPE;
        } else if (typeName == typeNameLiterals[3]) {
			return Long.TYPE;
        } else if (typeName == typeNameLiterals[8]) {
            return Float.TYPE;
        } else if (typeName == typeNameLiterals[1]) {
            return Double.TYPE;
        } else if (typeName == typeNameLiterals[5]) {
            return Void.TYPE;
        } else {
            return null;
        }
	}

	/**
	 * Compares two arrays of classes and returns whether they match.
	 *
	 * @param used array of classes to be compared
	 * @param expected array of classes to compare against
	 * @param explicit boolean
	 * @return true if the datatypes match otherwise false.
	 */ 
	public static boolean match(Class[] used, Class[] expected, boolean explicit) {
		// Arrays of different lengths never match, even in non-explicit mode.
		if(used.length != expected.length) return false;

		for(int i=0; i < used.length; i++) {
			Class currentDatatype = used[i];
			// Only the used side is boxed; the expected side is compared as given.
			currentDatatype = currentDatatype.isPrimitive()? typeToClass(currentDatatype) : currentDatatype;

			Class expectedDatatype = expected[i];
			
			// match
			if (explicit) {
				if(currentDatatype != expectedDatatype) return false;
			} else {
				// A null expected entry acts as a wildcard here; otherwise expected must be
				// assignable to used, so a used Object accepts an expected String.
				if (expectedDatatype != null && !currentDatatype.isAssignableFrom(expectedDatatype)) return false;
			}

			if(PropertyDescriptor.breakAfterFirst) break;
		}

		return true;
	}


	public static boolean isArray(Object object) {
		// A Class argument is inspected itself, and any other object through its runtime class.
		return object instanceof Class ? ((Class) object).isArray() : object.getClass().isArray();
	}


	/**
	 * prevents instantiation
	 */
	private ReflectionTools() {}

    /**
     * Eleven entries: indices 0 to 8 are the type names used by the lookups above, and 9 and 10
     * serve the logger in loadObjects.
     */
    private static final String[] typeNameLiterals = {decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")),
            decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")),
            decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars(""))};

	// Unmasks a single-character literal before the main XOR pass
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		// Only one-character inputs get this extra XOR.
		if (chars.length == 1) {
			chars[0] ^= 0x6c;
		}
		return chars;
	}

	// XORs the characters with a repeating five-value key
	private static String decrypt(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key is chosen by i % 5 and repeats every five characters.
			switch (i % 5) {
				case 0:
					key = 111;
					break;
				case 1:
					key = 114;
					break;
				case 2:
					key = 116;
					break;
				case 3:
					key = 48;
					break;
				default:
					key = 108;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning lets the lookups compare with ==.
		return new String(chars).intern();
	}
}
