/*
 * Holds twelve public string constants, each produced at class load by passing a literal through
 * toXorChars and then decrypt; the private constructor keeps the class from being instantiated.
 */
package com.elrorio.inet.mft.management.client.gui;

/**
 * String constants.
 */
public class ResourceKeys {

    public static final String resourceKeyA = decrypt(toXorChars(""));
    public static final String resourceKeyB = decrypt(toXorChars(""));
    public static final String resourceKeyC = decrypt(toXorChars(""));
    public static final String resourceKeyD = decrypt(toXorChars(""));
    public static final String resourceKeyE = decrypt(toXorChars(""));
    public static final String resourceKeyF = decrypt(toXorChars(""));
    public static final String resourceKeyG = decrypt(toXorChars(""));
    public static final String resourceKeyH = decrypt(toXorChars(""));
    public static final String resourceKeyI = decrypt(toXorChars(""));
    public static final String resourceKeyJ = decrypt(toXorChars(""));
    public static final String resourceKeyK = decrypt(toXorChars(""));
    public static final String resourceKeyL = decrypt(toXorChars(""));

    private ResourceKeys() {
        // Prevents instantiation of this class.
    }

	/**
	 * Only a one-character input is XORed, with 124; the array is a fresh copy from toCharArray,
	 * so decrypt may change it in place.
	 */
	private static char[] toXorChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 124;
		}
		return chars;
	}

	/**
	 * XORs each character in place with 85, 3, 112, 58, 124, cycling by index modulo 5, then
	 * interns the string.
	 */
	private static String decrypt(char[] chars) {
		for (int i = 0, length = chars.length; i < length; i++)
			chars[i] ^= i % 5 == 0 ? 85 : (i % 5 == 1 ? 3 : (i % 5 == 2 ? 112 : (i % 5 == 3 ? 58 : 124)));
		return new String(chars).intern();
	}

}
