package com.elrorio.util.keystore;

import com.elrorio.util.Base64Format;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;

/**
 * Stores a public key in a file (PuTTY public key format).
 */
public class PuttyPublicKeyFile
extends SshPublicKeyFile {

	/**
	 * The markers and labels of the key file.
	 */
	private static final String markers[] = {
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
	};

	/**
	 * Constructs a new <code>PuttyPublicKeyFile</code> instance.
	 * <p>
	 * @param file the file to store the key in.
	 */
	public PuttyPublicKeyFile(File file) {
		super(file);
	}

	/**
	 * Loads and returns the Base64 encoded data.
	 * <p>
	 * @param reader the input source.
	 * @return the loaded binary data (empty if no key block is found).
	 * @throws IOException in case of an I/O error.
	 */
	@Override
	protected byte[] loadData(BufferedReader reader)
	throws IOException {
		String line = null;
		String endMarker = markers[2];
		while ((line = reader.readLine()) != null)
			if (line.indexOf(markers[3]) != -1) {
				StringBuffer sb = new StringBuffer();
				while ((line = reader.readLine()) != null) {
					if (line.indexOf(endMarker) != -1) break;
					if (line.startsWith(markers[4])) continue;
					sb.append(line.trim());
				}
				return Base64Format.parseData(sb.toString());
			}
		return new byte[0];
	}

	/**
	 * Formats and stores the binary data.
	 * <p>
	 * @param data the binary data to store.
	 * @param writer the output destination.
	 * @throws IOException in case of an I/O error.
	 */
	@Override
	protected void saveData(byte data[],BufferedWriter writer)
	throws IOException {
		writer.write(markers[1]);
		writer.newLine();
		writer.write(Base64Format.formatData(data));
		writer.newLine();
		writer.write(markers[0]);
		writer.newLine();
	}

	/**
	* Converts an obfuscated string to characters, flipping the first one of a single-character string.
	*/
	private static char[] encodeChars(String marker) {
		char chars[] = marker.toCharArray();
		if (chars.length==1) chars[0] ^= 16;
		return chars;
	}
	
	/**
	* Decodes an obfuscated string.
	*/
	private static String decodeString(char encodedChars[]) {
		for (int i=0,n=encodedChars.length,m=5;i<n;i++) {
			char chr = encodedChars[i];
			switch (i%m) {
			case 0: encodedChars[i] = (char)(chr^(23)); break;
			case 1: encodedChars[i] = (char)(chr^(61)); break;
			case 2: encodedChars[i] = (char)(chr^(19)); break;
			case 3: encodedChars[i] = (char)(chr^(95)); break;
			default: encodedChars[i] = (char)(chr^(16)); break;
			}
		}
		return (new String(encodedChars)).intern();
	}

}
