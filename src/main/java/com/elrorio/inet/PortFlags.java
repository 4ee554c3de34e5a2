/*
 * Bit-flag constants for a two-bit mode. isValidMode accepts only 1, 2 or 3, and hasFlagB is true
 * whenever bit 2 is set, e.g. for 3.
 */
package com.elrorio.inet;

public final class PortFlags
{

	//~ Static fields/initializers /////////////////////////////////////////////

	public static final int MAX_FLAG = 255;

	public static final int FLAG_A = 1;
	public static final int FLAG_B = 2;

	//~ Methods ////////////////////////////////////////////////////////////////

	public static boolean hasFlagB(int aValue)
	{
		return (aValue & FLAG_B) == FLAG_B;
	}

	public static boolean isValidMode(int aValue)
	{
		return (aValue == FLAG_A) || (aValue == FLAG_B) ||
			(aValue == (FLAG_A | FLAG_B));
	}

	private PortFlags()
	{
	}
}
