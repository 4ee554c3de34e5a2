/*
 * Supplies HmacDigest instances through the BlockCipherFactory interface. The constructor checks
 * and stores a host, a label and a positive size; getBlockSize reports that size, and each
 * createCipher call builds a new HmacDigest from the stored host and label plus the given key.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

/** Factory for {@link HmacDigest} instances. */
public final class MessageFactory3 implements BlockCipherFactory {
	private final String label;
	private final String host;
	private final int maxSize;

	public MessageFactory3( String host, String label, int maxSize ) {
		// The label is stored without any check, so null is accepted here.
		this.label = label;
		Assert.isValidString(host);
		this.host = host;
		// A zero or negative maxSize fails this assertion.
		Assert.greater(maxSize, 0L, strings);
		this.maxSize = maxSize;
	}

	public int getBlockSize() {
		return maxSize;
	}

	public ByteSink createCipher( byte[] key ) {
		return new HmacDigest(host, label, key);
	}

	private static final String strings = unpackString(
		toCharsXor("")
	);

	/***************************
	* STRING DECODING
	***************************/

	private static char[] toCharsXor( String s )
	{
		char[] result = s.toCharArray();
		if ( result.length == 1 ) 
			result[0] ^= 0x9;
		return result;
	}
	
	private static String unpackString( char[] s )
	{
		char[] results = s;
		int len = s.length;
		for (int i=0; i<len; i++)
		{
			char c = s[i];
			char b;
			switch (i%5)
			{
				case 0 : b=70; break;
				case 1 : b=52; break;
				case 2 : b=31; break;
				case 3 : b=70; break;
				default : b=9; break;
			}
			s[i] = (char)(c^b);
		}
		return new String(results).intern();
	}
}
