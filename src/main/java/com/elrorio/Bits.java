package com.elrorio;

/**
 * Std bit operations.
 */
public final class Bits {

	/**
	 * Circular shift the bits left, towards the most significant bit.
	 * The bits that are shifted outside the range of the most significant bit are moved to the
	 * least signifcant postion.
	 *
	 * @param value the integer to rotate.
	 * @param shift the number of positions to rotate by.
	 * @return the result after shifting the bits.
	 */
	public static int rotateLeft(int value, int shift) {
		return (value << shift) | (value >>> (32 - shift));
	}

	private Bits() {
	}
}
