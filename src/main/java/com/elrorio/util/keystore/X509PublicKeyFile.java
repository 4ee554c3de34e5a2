package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Stores a public key in a file in the standard (X.509) binary format.
 */
public class X509PublicKeyFile
implements PublicKeyImporter,
			PublicKeyExporter {

	/**
	 *  The security provider (null for default).
	 */
	private String provider;

	/**
	 * The file that backs the key up.
	 */
	protected File file;

	/**
	 * The error message and the algorithm names.
	 */
	private static final String algorithms[] = {
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
	};

	/**
	 * Constructs a new <code>X509PublicKeyFile</code> instance.
	 * @param provider the security provider (null for default).
	 * @param file the file that backs the key up
	 */
	public X509PublicKeyFile(String provider,File file) {
		setProvider(provider);
		setFile(file);
	}

	/**
	 * Constructs a new <code>X509PublicKeyFile</code> instance.
	 * @param file the file that backs the key up
	 */
	public X509PublicKeyFile(File file) {
		this(null,file);
	}

	/**
	 * Returns the security provider (null indicates default).
	 * @return the security provider (null indicates default).
	 */
	public String getProvider() {
		return provider;
	}

	/**
	* Sets the security provider.
	* @param provider the security provider (null indicates default).
	*/
	public void setProvider(String provider) {
		this.provider = provider;
	}

	/**
	 * Returns the backup file.
	 * @return the backup file.
	 */
	public synchronized File getFile() {
		return file;
	}

	/**
	 * Sets the backup file.
	 * @param file the backup file.
	 */
	public synchronized void setFile(File file) {
		Assert.notNull(file);
		this.file = file;
	}

	/**
	 * Loads and returns the public key.
	 * @return the public key.
	 * @throws IOException in case of an I/O error.
	 */
	public synchronized PublicKeyRecord getPublicKey()
	throws IOException {
		byte data[] = new byte[(int)file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			IOTools.read(data,in);
			PublicKey key = restoreKey(data);
			if (key==null) throw new IOException(algorithms[0]);
			return new PublicKeyRecord(key);
		} finally {
			IOTools.close(in);
		}
	}

	/**
	 * Stores the public key to the file.
	 * @param key the public key to store.
	 * @throws IOException in case of an I/O error.
	 */
	public synchronized void setPublicKey(PublicKeyRecord key)
	throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(key.getKey().getEncoded());
		} finally {
			IOTools.close(out);
		}
	}

	/**
	 * Restores and returns the public key.
	 * @param data the public key data.
	 * @return the public key.
	 * @throws IOException in case of an I/O error.
	 */
	private PublicKey restoreKey(byte[] data)
	throws IOException {
		try {
			KeySpec spec = new X509EncodedKeySpec(data);
			PublicKey key = generateKey(spec,algorithms[2]);
			if (key==null) key = generateKey(spec,algorithms[1]);
			return key;
		} catch (Exception e) {
			throw IOTools.ioException(e);
		}
	}

	/**
	 * Instantiates and returns a public key.
	 * @param spec the key specification.
	 * @param algorithm the algorithm.
	 * @return the generated public key or null in case of an error.
	 */
	private PublicKey generateKey(KeySpec spec,String algorithm) {
		try {
			KeyFactory factory = StringTools.isValidString(provider) ?
									KeyFactory.getInstance(algorithm,provider) :
									KeyFactory.getInstance(algorithm);
			return factory.generatePublic(spec);
		} catch (Exception error) {
			return null;
		}
	}

	/**
	* Converts an obfuscated string to characters, flipping the first one of a single-character string.
	*/
	private static char[] encodeChars(String errMsg) {
		char chars[] = errMsg.toCharArray();
		if (chars.length==1) chars[0] ^= 58;
		return chars;
	}
	
	/**
	* Decodes an obfuscated string.
	*/
	private static String decodeString(char encodedChars[]) {
		for (int i=0,n=encodedChars.length,m=5;i<n;i++) {
			char chr = encodedChars[i];
			switch (i%m) {
			case 0: encodedChars[i] = (char)(chr^(79)); break;
			case 1: encodedChars[i] = (char)(chr^(31)); break;
			case 2: encodedChars[i] = (char)(chr^(44)); break;
			case 3: encodedChars[i] = (char)(chr^(76)); break;
			default: encodedChars[i] = (char)(chr^(58)); break;
			}
		}
		return (new String(encodedChars)).intern();
	}
	
}
