package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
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
 * Stores a public key in a file.
 */
public class SshPublicKeyFile
implements PublicKeyImporter,
			PublicKeyExporter {

	/**
	 * The backup file.
	 */
	protected File file;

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
	 * Constructs a new <code>SshPublicKeyFile</code> instance.
	 * <p>
	 * @param file the file to store the key in.
	 */
	public SshPublicKeyFile(File file) {
		setFile(file);
	}

	/**
	 * Returns the file.
	 * @return the file.
	 */
	public synchronized File getFile() {
		return file;
	}

	/**
	 * Sets the file.
	 * @param file the file.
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
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
			byte data[] = loadData(reader);
			PublicKey key = restoreRSAKey(data);
			if (key==null) key = restoreDSAKey(data);
			if (key==null) throw new IOException(keyLabels[6]);
			return new PublicKeyRecord(key);
		} finally {
			IOTools.close(reader);
		}
	}

	/**
	 * Stores the public key to the file.
	 * @param key the public key to store.
	 * @throws IOException in case of an I/O error.
	 */
	public synchronized void setPublicKey(PublicKeyRecord key)
	throws IOException {
		BufferedWriter writer = new BufferedWriter(new FileWriter(file));
		try {
			byte data[] = null;
			PublicKey pubkey = key.getKey();
			if (pubkey instanceof RSAPublicKey)
				data = storeRSAKey((RSAPublicKey)pubkey);
			else
			if (pubkey instanceof DSAPublicKey)
				data = storeDSAKey((DSAPublicKey)pubkey);
			else throw new IOException(keyLabels[5]);
			saveData(data,writer);
		} finally {
			IOTools.close(writer);
		}
	}

	/**
	 * Loads and returns the Base64 encoded data.
	 * @param reader the input source.
	 * @return the loaded binary data.
	 * @throws IOException in case of an I/O error.
	 */
	protected byte[] loadData(BufferedReader reader)
	throws IOException {
		StringBuffer sb = new StringBuffer();
		String line = null;
		while ((line = reader.readLine())!=null) {
			sb.append(line.trim());
		}
		String fields[] = StringTools.split(sb.toString()," ",false);
		return Base64Format.parseData(fields[fields.length<2 ? 0 : 1]);
	}

	/**
	 * Formats and stores the binary data.
	 * @param data the binary data to store.
	 * @param writer the output destination.
	 * @throws IOException in case of an I/O error.
	 */
	protected void saveData(byte data[],BufferedWriter writer)
	throws IOException {
		writer.write(Base64Format.formatData(data));
		writer.newLine();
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
		Data.writeValue(keyLabels[3],keyLabels[1],out);
		Data.writeValue(key.getPublicExponent().toByteArray(),out);
		Data.writeValue(key.getModulus().toByteArray(),out);
		return out.toByteArray();
	}

	/**
	 * Restores and returns the RSA public key.
	 * @param data the binary data.
	 * @return the RSA public key (null if the data does not hold one).
	 */
	protected PublicKey restoreRSAKey(byte data[]) {
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		try {
			if (!Data.readValue(in,keyLabels[1]).equals(keyLabels[3])) return null;
			BigInteger exp = new BigInteger(Data.readValue(in));
			BigInteger mod = new BigInteger(Data.readValue(in));
			RSAPublicKeySpec spec = new RSAPublicKeySpec(mod,exp);
			return KeyFactory.getInstance(keyLabels[2]).generatePublic(spec);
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
		Data.writeValue(keyLabels[0],keyLabels[1],out);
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
			if (!Data.readValue(in,keyLabels[1]).equals(keyLabels[0])) return null;
			BigInteger p = new BigInteger(Data.readValue(in));
			BigInteger q = new BigInteger(Data.readValue(in));
			BigInteger g = new BigInteger(Data.readValue(in));
			BigInteger y = new BigInteger(Data.readValue(in));
			DSAPublicKeySpec spec = new DSAPublicKeySpec(y,p,q,g);
			return KeyFactory.getInstance(keyLabels[4]).generatePublic(spec);
		} catch (Throwable error) {
			return null;
		}
	}

	/**
	* Converts an obfuscated string to characters, flipping the first one of a single-character string.
	*/
	private static char[] encodeChars(String encodedLabel) {
		char chars[] = encodedLabel.toCharArray();
		if (chars.length==1) chars[0] ^= 53;
		return chars;
	}
	
	/**
	* Decodes an obfuscated string.
	*/
	private static String decodeString(char encodedChars[]) {
		for (int i=0;i<encodedChars.length;i++) {
			char chr = encodedChars[i];
			if (i%5==0) encodedChars[i] = (char)(chr^(107));
			else if (i%5==1) encodedChars[i] = (char)(chr^(85));
			else if (i%5==2) encodedChars[i] = (char)(chr^(118));
			else if (i%5==3) encodedChars[i] = (char)(chr^(95));
			else encodedChars[i] = (char)(chr^(53));
		}
		return (new String(encodedChars)).intern();
	}
	
}
