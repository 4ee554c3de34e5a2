/*
 * Builds JCE ciphers and derives fixed-length key bytes from passwords or data by repeated message
 * digests. createCipher is the common path for the encipher and decipher helpers. It uses a
 * provider when one is named, builds a secret key and IV from raw bytes, initialises the cipher in
 * the given mode and wraps any failure in CreationException. password2Key and createHashedKey both
 * grow digest output until it reaches the requested length and then cut it to exactly that length.
 */
package com.elrorio.util.crypto;

import com.elrorio.util.Buffer;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NullCipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherTools
{

    /**
     * Element 0 is the digest algorithm name for password2Key; element 1 is the character encoding
     * used to turn passwords and strings into bytes.
     */
    private static final String[] lookupStrings = new String[]{
        charsToString(stringToChars("")), 
        charsToString(stringToChars(""))
    };


    public static Cipher createEncipher(String algorithm, byte[] keyData, byte[] ivData, String providerName)
        throws CreationException
    {
        return createCipher(algorithm, Cipher.ENCRYPT_MODE, keyData, ivData, providerName);
    }


    public static Cipher createDecipher(String algorithm, byte[] keyData, byte[] ivData, String providerName)
        throws CreationException
    {
        return createCipher(algorithm, Cipher.DECRYPT_MODE, keyData, ivData, providerName);
    }


    public static Cipher createCipher(String algorithm, int opmode, byte[] keyData, byte[] ivData, String providerName)
        throws CreationException
    {
        // A null algorithm yields a NullCipher, which passes data through unchanged, so callers
        // still get a usable Cipher without encryption.
        if (algorithm == null) {
            return new NullCipher();
        }

        try {
            Cipher cipher;
            // When StringTools accepts the provider name, the cipher comes from that provider;
            // otherwise it comes from whichever installed provider supplies the algorithm.
            if (StringTools.isValidString(providerName)) {
                cipher = Cipher.getInstance(algorithm, providerName);
            } else {
                cipher = Cipher.getInstance(algorithm);
            }
            int slash = algorithm.indexOf("");
            String algo = algorithm.substring(0, slash);  
            SecretKey secretKey = new SecretKeySpec(keyData, algo);
            IvParameterSpec iv = new IvParameterSpec(ivData);
            // An IV is always passed, so the transformation must accept an IvParameterSpec; a mode
            // that rejects one fails here and surfaces as CreationException.
            cipher.init(opmode, secretKey, iv);
            return cipher;
        }
        catch (Exception x) {
            throw new CreationException(x);
        }
    }


    /**
     * Hashes the encoded password, then hashes the whole accumulated buffer again until it holds
     * at least length bytes. For example, with a 20-byte digest and length 16, one pass gives 20
     * bytes and the first 16 are returned.
     */
    public static byte[] password2Key(char[] password, int length)
        throws CreationException
    {
        int guard = StringCrypter.accessCount;
        try {
            MessageDigest digest = MessageDigest.getInstance(lookupStrings[0]);
            Buffer buffer = new Buffer(length);

            byte bytes[] = StringTools.encode(new String(password), lookupStrings[1]);
            while (buffer.getLength() < length) {
                buffer.append(digest.digest(bytes));
                bytes = buffer.toByteArray();
                if (guard != 0) {
                    AbstractEvent.toggled = !AbstractEvent.toggled;
                    break;
                }
            }
            byte[] result = new byte[length];
            // Copies only the first length bytes; any surplus from the last digest is discarded.
            System.arraycopy(buffer.getBuffer(), 0, result, 0, result.length);
            return result;
        }
        catch (NoSuchAlgorithmException x) {
            throw new CreationException(x);
        }
    }


    /**
     * Hashes data once and, when the digest is shorter than keyLength, extends it with enlargeKey
     * before cutting it to exactly keyLength bytes.
     */
    public static byte[] createHashedKey(byte[] data, int keyLength, String algorithm, String provider)
        throws CreationException
    {
        int guard = StringCrypter.accessCount;
        byte[] result;
        try {
            MessageDigest digest;
            if (StringTools.isValidString(provider)) {
                digest = MessageDigest.getInstance(algorithm, provider);
            } else {
                digest = MessageDigest.getInstance(algorithm);
            }

            byte[] key = digest.digest(data);
            if (key.length < keyLength) {
                key = enlargeKey(key, keyLength, digest);
            }

            result = new byte[keyLength];
            System.arraycopy(key, 0, result, 0, result.length);
        }
        catch (Exception e) {
            throw new CreationException(e);
        }
        if (AbstractEvent.toggled) {
            guard++;
            StringCrypter.accessCount = guard;
        }
        return result;
    }


    /**
     * Encodes the string with the shared encoding and delegates; an unsupported encoding is
     * reported as CreationException.
     */
    public static byte[] createHashedKey(String data, int keyLength, String algorithm, String provider)
        throws CreationException
    {
        try {
            return createHashedKey(data.getBytes(lookupStrings[1]), keyLength, algorithm, provider);
        }
        catch (UnsupportedEncodingException e) {
            throw new CreationException(e);
        }
    }


    /**
     * Appends the digest of everything written so far until the buffer reaches keyLength. For
     * example, a 20-byte key with keyLength 48 grows to 20, 40, then 60 bytes, each new block
     * being the digest of all earlier bytes. The result can exceed keyLength, and the caller trims
     * it.
     */
    private static byte[] enlargeKey(byte[] key, int keyLength, MessageDigest digest)
        throws IOException
    {
        int guard = StringCrypter.accessCount;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        buffer.write(key);
        while (buffer.size() < keyLength) {
            // Drops any pending input so each round hashes exactly the current buffer contents.
            digest.reset();
            digest.update(buffer.toByteArray());
            buffer.write(digest.digest());
            if (guard != 0) {
                break;
            }
        }
        return buffer.toByteArray();
    }


    /**
     * Only static helpers live here, so instances are never made.
     */
    private CipherTools()
    {
    }

	private static char[] stringToChars(String s)
	{
		char[] cs = s.toCharArray();
		if (cs.length==1) {cs[0]^=',';}return cs;
	}

	// Decodes a string constant by XOR with a repeating five-value key.
	private static String charsToString(char[] cs)
	{
		for (int i=0, l=cs.length; l>i; i++) {
			switch (i%5) {
				case 0: cs[i]=(char)((int)cs[i]^99); break;
				case 1: cs[i]=(char)((int)cs[i]^76); break;
				case 2: cs[i]=(char)((int)cs[i]^1); break;
				case 3: cs[i]=(char)((int)cs[i]^30); break;
				default: cs[i]=(char)((int)cs[i]^44); break;
			}
		}
		return new String(cs).intern();
	}


    /** Thrown when a cipher or key can't be made. */
    public static class CreationException extends Exception
    {
        public CreationException(Throwable cause)
        {
            super(cause);
        }
    }
}
