/*
 * Encrypts strings to text and back with one cipher pair built from the same algorithm, key and
 * IV. encrypt encodes the input with a fixed charset, runs it through the encipher and formats the
 * bytes with Base64Format. decrypt parses that text, deciphers it and decodes it with the same
 * charset, so text from encrypt reads back only through a decrypt with matching settings. Factory
 * methods either take raw key bytes with a zero IV or derive key and IV from a password through
 * CipherTools.
 */
package com.elrorio.util.crypto;

import com.elrorio.util.Base64Format;
import com.elrorio.util.BinaryDataFormat;
import com.elrorio.util.crypto.CipherTools.CreationException;

import javax.crypto.Cipher;

public class StringCrypter
{

	private static final String CHARSET_NAME;

    private final static BinaryDataFormat BINARY_FORMAT;

    /**
     * Both ciphers are reused across calls on this instance; encrypt and decrypt lock on them
     * because a Cipher object is not safe for concurrent use.
     */
    private final Cipher encipher;
    private final Cipher decipher;

    public static int accessCount = 0;


    /**
     * The IV is a fresh eight-byte array, so every byte is zero.
     */
    public static StringCrypter createBlowfishCrypter(byte[] key)
    {
        return new StringCrypter(algorithmNames[1], key, new byte[8]);
    }


    /**
     * Derives key and IV from the password through the generic password path, using the second
     * algorithm name.
     */
    public static StringCrypter createBlowfishCrypter(String password)
    {
        return createDESedeCrypter(algorithmNames[1], password);
    }


    public static StringCrypter createDESedeCrypter(byte[] key)
    {
        return new StringCrypter(algorithmNames[0], key, new byte[8]);
    }


    public static StringCrypter createDESedeCrypter(String password)
    {
        return createDESedeCrypter(algorithmNames[0], password);
    }


    /**
     * Derives a 16-byte key and an 8-byte IV from the same password and rethrows any
     * CreationException unchecked, so callers need no checked handling.
     */
    public static StringCrypter createDESedeCrypter(String cipherAlgorithm, String password)
    {
        char[] chars = password.toCharArray();
        try {
            byte[] key = CipherTools.password2Key(chars, 16);
            byte[] iv = CipherTools.password2Key(chars, 8);
            return new StringCrypter(cipherAlgorithm, key, iv);
        }
        catch (CreationException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Builds both ciphers up front with the default provider; a CreationException becomes
     * IllegalArgumentException carrying only its message. A null algorithm gives two NullCipher
     * instances.
     */
    public StringCrypter(String algorithm, byte[] keyData, byte[] ivData)
    {
        try {
            encipher = CipherTools.createEncipher(algorithm, keyData, ivData, null);
            decipher = CipherTools.createDecipher(algorithm, keyData, ivData, null);
        }
        catch (CreationException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }


    public String encrypt(String inputString)
    {
        // Null maps to null and empty to empty without touching the cipher, so an empty string
        // never produces ciphertext.
        if (inputString == null) {
            return null;
        } else if (inputString.length() == 0) {
            return "";
        } else {
            synchronized (encipher) {
                try {
                    byte[] inputBytes = inputString.getBytes(CHARSET_NAME);
                    // doFinal leaves the cipher reset to its initialised state with the same key
                    // and IV, which is why every call can reuse encipher.
                    byte[] encryptedBytes = encipher.doFinal(inputBytes);
                    return BINARY_FORMAT.format(encryptedBytes);
                }
                catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }


    public String decrypt(String outputString)
    {
        if (outputString == null) {
            return null;
        } else if (outputString.length() == 0) {
            return "";
        } else {
            synchronized (decipher) {
                // Parsing runs outside the try, so malformed text fails with whatever the format
                // throws rather than being wrapped in RuntimeException.
                byte[] outputBytes = BINARY_FORMAT.parse(outputString);
                try {
                    byte[] decryptedBytes = decipher.doFinal(outputBytes);
                    return new String(decryptedBytes, CHARSET_NAME);
                }
                catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

	static {
		CHARSET_NAME = charsToString(stringToChars(""));
	}
	/**
	 * Element 0 serves the DESede factories and element 1 the Blowfish ones.
	 */
	private final static String[] algorithmNames = new String[]{
		charsToString(stringToChars("")), 
		charsToString(stringToChars(""))};

	static {
		BINARY_FORMAT = new Base64Format();
	}
	private static char[] stringToChars(String s)
	{
		char[] cs = s.toCharArray();
		if (cs.length==1) {cs[0]^='l';}return cs;
	}

	// Decodes a string constant by XOR with a repeating five-value key.
	private static String charsToString(char[] cs)
	{
		for (int i=0, l=cs.length; l>i; i++) {
			switch (i%5) {
				case 0: cs[i]=(char)((int)cs[i]^43); break;
				case 1: cs[i]=(char)((int)cs[i]^83); break;
				case 2: cs[i]=(char)((int)cs[i]^103); break;
				case 3: cs[i]=(char)((int)cs[i]^44); break;
				default: cs[i]=(char)((int)cs[i]^108); break;
			}
		}
		return new String(cs).intern();
	}
}
