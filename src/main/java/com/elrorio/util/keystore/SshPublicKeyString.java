package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * A string representation of a public key.
 */
public class SshPublicKeyString
implements PublicKeyImporter,
			PublicKeyExporter {

	/**
	 * The public key.
	 */
	protected String string;

	/**
	 * The key labels and messages.
	 */
	private static final String keyLabels[] = {
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
	};

	/**
	 * Constructs a new <code>SshPublicKeyString</code> instance.
	 */
	public SshPublicKeyString() {
	}

	/**
	 * Constructs a new <code>SshPublicKeyString</code> instance.
	 * @param string the public key.
	 */
	public SshPublicKeyString(String string) {
		setString(string);
	}

	/**
	 * Returns the public key.
	 * @return the public key.
	 */
	public synchronized String getString() {
		return string;
	}

	/**
	 * Sets the public key.
	 * @param string the public key.
	 */
	public synchronized void setString(String string) {
		Assert.notNull(string);
		this.string = string;
	}

	/**
	 * Returns the public key.
	 * @return the public key.
	 * @throws IOException in case of an I/O error.
	 */
	public synchronized PublicKeyRecord getPublicKey()
	throws IOException {
		byte data[] = Base64Format.parseData(string);
		PublicKey key = restoreRSAKey(data);
		if (key==null) key = restoreDSAKey(data);
		if (key==null) throw new IOException(keyLabels[1]);
		return new PublicKeyRecord(key);
	}

	/**
	 * Sets the public key.
	 * @param key the public key.
	 * @throws IOException in case of an I/O error.
	 */
	public synchronized void setPublicKey(PublicKeyRecord key)
	throws IOException {
		byte data[] = null;
		PublicKey pubkey = key.getKey();
		if (pubkey instanceof RSAPublicKey)
			data = storeRSAKey((RSAPublicKey)pubkey);
		else
		if (pubkey instanceof DSAPublicKey)
			data = storeDSAKey((DSAPublicKey)pubkey);
		else throw new IOException(keyLabels[0]);
		string = Base64Format.formatData(data);
	}

	/**
	 * Stores the RSA public key.
	 * @param key the RSA public key.
	 * @return the binary data.
	 * @throws IOException in case of an I/O error.
	 */
	protected byte[] storeRSAKey(RSAPublicKey key)
	throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Data.writeValue(keyLabels[5],keyLabels[2],out);
		Data.writeValue(key.getPublicExponent().toByteArray(),out);
		Data.writeValue(key.getModulus().toByteArray(),out);
		return out.toByteArray();
	}

	/**
	 * Restores and returns the RSA public key.
	 * @param data the binary data.
	 * @return the RSA public key (null if the data does not hold one).
	 */
	protected PublicKey restoreRSAKey(byte[] data) {
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		try {
			if (!Data.readValue(in,keyLabels[2]).equals(keyLabels[5])) return null;
			BigInteger exp = new BigInteger(Data.readValue(in));
			BigInteger mod = new BigInteger(Data.readValue(in));
			RSAPublicKeySpec spec = new RSAPublicKeySpec(mod,exp);
			return KeyFactory.getInstance(keyLabels[4]).generatePublic(spec);
		} catch (Throwable error) {
			return null;
		}
	}

	/**
	 * Stores the DSA public key.
	 * @param key the DSA public key.
	 * @return the binary data.
	 * @throws IOException in case of an I/O error.
	 */
	protected byte[] storeDSAKey(DSAPublicKey key) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DSAParams spec = key.getParams();
		Data.writeValue(keyLabels[3],keyLabels[2],out);
		Data.writeValue(spec.getP().toByteArray(),out);
		Data.writeValue(spec.getQ().toByteArray(),out);
		Data.writeValue(spec.getG().toByteArray(),out);
		Data.writeValue(key.getY().toByteArray(),out);
		return out.toByteArray();
	}

	/**
	 * Restores and returns the DSA public key.
	 * @param data the binary data.
	 * @return the DSA public key (null if the data does not hold one).
	 */
	protected PublicKey restoreDSAKey(byte[] data) {
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		try {
			if (!Data.readValue(in,keyLabels[2]).equals(keyLabels[3])) return null;
			BigInteger p = new BigInteger(Data.readValue(in));
			BigInteger q = new BigInteger(Data.readValue(in));
			BigInteger g = new BigInteger(Data.readValue(in));
			BigInteger y = new BigInteger(Data.readValue(in));
			DSAPublicKeySpec spec = new DSAPublicKeySpec(y,p,q,g);
			return KeyFactory.getInstance(keyLabels[6]).generatePublic(spec);
		} catch (Throwable error) {
			return null;
		}
	}

	/**
	* Converts an obfuscated string to characters, flipping the first one of a single-character string.
	*/
	private static char[] encodeChars(String encodedLabel) {
		char chars[] = encodedLabel.toCharArray();
		if (chars.length==1) chars[0] ^= 84;
		return chars;
	}
	
	/**
	* Decodes an obfuscated string.
	*/
	private static String decodeString(char encodedChars[]) {
		for (int i=0,n=encodedChars.length,m=5;i<n;i++) {
			char chr = encodedChars[i];
			switch (i%m) {
			case 0: encodedChars[i] = (char)(chr^(49)); break;
			case 1: encodedChars[i] = (char)(chr^(41)); break;
			case 2: encodedChars[i] = (char)(chr^(14)); break;
			case 3: encodedChars[i] = (char)(chr^(47)); break;
			default: encodedChars[i] = (char)(chr^(84)); break;
			}
		}
		return (new String(encodedChars)).intern();
	}
	
}
