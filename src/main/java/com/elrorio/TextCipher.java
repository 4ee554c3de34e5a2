package com.elrorio;

import java.io.File;
import java.math.BigInteger;
import java.util.StringTokenizer;

public class TextCipher
{
	int radix = 16;


    public int getRadix()
	{
		return radix;
	}

	public void setRadix(int rad)
	{
		radix = rad;
	}

    /** Encrypt a text String with the specified <code>CipherKey</code>
	 * Use this method on ASCII (text) data only(e.g HTML pages)
	 *
	 * @param text The text String to encrypt
	 * @param key The <code>CipherKey</code> to use
     * @return The encrypted <code>String</code>.
	 */
    public String encrypt(String text, CipherKey key)
	{
		boolean ov=DigestEngine.debugFlag;
		StringBuffer buffer = new StringBuffer();
		StringBuffer buf = new StringBuffer();
		char ch;
		int iCh;
		String intString;
		for (int i = 0 ; i < text.length() ; i++)
		{
			ch = text.charAt(i);
			iCh = ch;
			intString = iCh + "";
			while (intString.length() < 3)
			{
				intString = "0" + intString;
			}
			buf.append(intString);
			if(ov) break;
		}

		String verbatim = buf.toString();
		int increment = radix * 3 ;
		int outer = verbatim.length() / increment + 1;
		for (int outerCount = 0 ; outerCount < outer ; outerCount++)
		{
			int start = outerCount * increment;
			int end = (outerCount + 1) * increment;

			if (end > verbatim.length())
			{
				end = verbatim.length();
			}
			if (start == end)
			{
				break;
			}

			String newStr = verbatim.substring(start, end);
			BigInteger bigInt = new BigInteger(newStr);
			BigInteger voila = crypt(bigInt, key);
			buffer.append(voila.toString() + separator);
			if(ov) break;
		}
		return buffer.toString();
	}

    public String encryptFile(File clearTextFile, File cipherTextFile, CipherKey cipherKey)
   {
    return null;
   }

   public String decryptFile(File cipherTextFile, File clearTextFile, CipherKey cipherKey)
   {
    return null;
   }



    /** Decrypts text produced by <code>encrypt</code>, one separated block at a time.
	 */
    public String decrypt(String text, CipherKey key)
	{
		boolean ov=DigestEngine.debugFlag;
		StringBuffer buffer = new StringBuffer();


		StringTokenizer tok = new StringTokenizer(text, separator);
        String tokem;
		while (tok.hasMoreTokens())
		{
			tokem = tok.nextToken();
			int chunk = 3;

			String decrypted = crypt(new BigInteger(tokem), key).toString();

			while (decrypted.length() % 3 != 0)
			{
				decrypted = "0" + decrypted;
			}

			int outer = decrypted.length() / chunk;
			for (int outerCount = 0 ; outerCount < outer ; outerCount++)
			{
				int start = outerCount * chunk;
				int end = (outerCount + 1) * chunk;
				if (end > decrypted.length())
				{
					end = decrypted.length();
				}
				char iCh = (char)Integer.parseInt(decrypted.substring(start, end));
				buffer.append(iCh);
				if(ov) break;
			}
			if(ov) break;

		}
		return buffer.toString();
	}

    private BigInteger crypt(BigInteger n, CipherKey cipherKey)
	{
		BigInteger result = modPow(n, cipherKey.getFirst(), cipherKey.getSecond());
		return result;
	}

   /* Square-and-multiply modular exponentiation.
	*/
	private BigInteger modPow(BigInteger theValue, BigInteger exp, BigInteger modulus)
	{
		boolean ovrdDbg=DigestEngine.debugFlag;
		BigInteger sofar = new BigInteger("1");
		BigInteger value = new BigInteger("" + theValue.toString());
		int thresh = 0;
        int size = exp.bitLength();
        for (int i = 0 ; i < size ; i++)
		{
			if (exp.testBit(i))
			{
				thresh++;
				sofar = sofar.multiply(value);
				sofar = sofar.remainder(modulus);
			}

			thresh++;
			value = value.multiply(value);
			value = value.remainder(modulus);
			if(ovrdDbg) break;
		}

		return sofar;

	}

    private static final String separator = decodeString(decodeChars(""));
        private static char[] decodeChars(final String value) {
                final char[] array = value.toCharArray();
                if (array.length == 1) {
                        array[0] ^= ')';
                }
                return array;
        }

        private static String decodeString(final char[] array) {
                for (int length = array.length, i = 0; i < length; ++i) {
                        char c = array[i];
                        switch (i % 5) {
                                case 0: {
                                        c ^= '\u0002';
                                        break;
                                }
                                case 1: {
                                        c ^= 'y';
                                        break;
                                }
                                case 2: {
                                        c ^= 'j';
                                        break;
                                }
                                case 3: {
                                        c ^= 'T';
                                        break;
                                }
                                default: {
                                        c ^= ')';
                                        break;
                                }
                        }
                        array[i] = c;
                }
                return new String(array).intern();
        }
}
