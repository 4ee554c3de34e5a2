/*
 * Holds three public string constants, each computed at class initialization by passing a literal
 * through decodeChars and then decodeString.
 */
package com.elrorio.inet.vfs;

public class VfsConstants
{
    /**
     * Protected, so only subclasses or same-package code can create instances.
     */
    protected VfsConstants() {}

	public static final String FIRST_VALUE = decodeString(decodeChars(""));
	public static final String SECOND_VALUE = decodeString(decodeChars(""));
	public static final String THIRD_VALUE = decodeString(decodeChars(""));

	private static char[] decodeChars(String ordinals) {
		char[] chars = ordinals.toCharArray();

		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 101);
		}

		return chars;
	}

	private static String decodeString(char[] chars) {
    	for (int i = 0, n = chars.length; i < n; i++) {
	    	// Each character is XORed in place with a key picked by index modulo 5.
	    	chars[i] = (char) (chars[i] ^ ((i % 5 == 0) ? 48 : (i % 5 == 1) ? 78 : (i % 5 == 2) ? 62 : (i % 5 == 3) ? 50 : 101));
		}

		return new String(chars).intern();
	}

}
