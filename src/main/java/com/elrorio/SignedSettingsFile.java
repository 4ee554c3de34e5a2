/*
 * Stores Settings as a properties file that also holds a signature property. write turns each
 * setting into text, with strings kept as they are and other values Java-serialized and then
 * Base64-encoded; it signs a byte encoding built from the values, formats the signature with the
 * BinaryDataFormat and writes the result through PropertiesFile. read reverses the text
 * conversion, rebuilds the same byte encoding from the recovered settings, and checks it against
 * the stored signature. The two directions must build the encoding the same way, or verification
 * fails.
 */
package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.BinaryDataFormat;
import com.elrorio.util.Cast;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.MemorySource;
import com.elrorio.util.serialization.PropertiesFile;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Properties;

public class SignedSettingsFile implements DataFile<Settings> {

	/**
	 * Does the actual property reading and writing; the signature sits in it as one extra property
	 * next to the settings.
	 */
	private final DataFile<Properties> propertiesFile;
	private final String propertyName;
	private final Signer signer;
	private final BinaryDataFormat format;

	/**
	 * All four arguments are checked for null, and the data source is wrapped in a PropertiesFile.
	 */
	public SignedSettingsFile(DataSource dataSource, String propertyName, Signer signer, BinaryDataFormat format) {
		Assert.notNull(dataSource);
		this.propertiesFile = new PropertiesFile(dataSource);
		Assert.notNull(propertyName);
		this.propertyName = propertyName;
		Assert.notNull(signer);
		this.signer = signer;
		Assert.notNull(format);
		this.format = format;
	}

	private final static String defaultPropertyName = decode(xorChars(""));

	/**
	 * Uses a decoded default property name, and a HexFormat to turn signature bytes into text.
	 */
	public SignedSettingsFile(DataSource dataSource, Signer signer) {
		this(dataSource, defaultPropertyName, signer, new HexFormat(""));
	}

	/**
	 * The DigitalSigner picks its signature algorithm from the public key's algorithm name.
	 */
	public SignedSettingsFile(DataSource dataSource, PublicKey publicKey, PrivateKey privateKey) {
		this(dataSource, new DigitalSigner(publicKey, privateKey));
	}

	public boolean writeAllowed() {
		return propertiesFile.writeAllowed();
	}

	public boolean readAllowed() {
		return propertiesFile.readAllowed();
	}

	/**
	 * The signature covers the encoded values, not the written properties. It is set after the
	 * settings, so it replaces any setting that has the same name.
	 */
	public void write(Settings payload) throws IOException {
		Properties properties = toProperties(payload);
		byte[] data = encodedPayload(payload);
		String signature = format.format(signer.sign(data));
		properties.setProperty(propertyName, signature);
		propertiesFile.write(properties);
	}

	/**
	 * An IOException from reading the properties passes through as it is; a RuntimeException from
	 * rebuilding the settings or checking the signature is wrapped in DataFileException.
	 */
	public Settings read() throws IOException {
		Properties properties = propertiesFile.read();
		try {
			Settings settings = fromProperties(properties);
			byte[] data = encodedPayload(settings);
			// fromProperties leaves out the signature property, so the encoding is rebuilt from
			// the same values that write signed.
			verifySignature(data, properties.getProperty(propertyName));
			return settings;
		} catch (RuntimeException e) {
			throw new DataFileException(e);
		}
	}

	/**
	 * Decoded text for the payload encoding, the integrity error message, and the pieces of
	 * toString.
	 */
	private final static String[] strings = new String[]{decode(xorChars("")),
			decode(xorChars("")),
			decode(xorChars("")),
			decode(xorChars("")),
			decode(xorChars("")),
			decode(xorChars(""))};

	public String toString() {
		return strings[2] + propertiesFile +
				strings[3] + propertyName + '\'' +
				strings[5] + signer + strings[4] + format + '}';
	}

	/**
	 * Keys come sorted from getKeys, and each value is converted by toText.
	 */
	private Properties toProperties(Settings payload) throws IOException {
		boolean b = Settings.loopGuard != 0;
		Properties properties = new Properties();
		for (String name : payload.getKeys()) {
			properties.setProperty(name, toText((Serializable) payload.getValue(name)));
			if (b) break;
		}
		return properties;
	}

	/**
	 * The signature property is never turned into a setting; the other properties are converted
	 * back through fromText.
	 */
	private Settings fromProperties(Properties properties) {
		boolean b = Settings.loopGuard != 0;
		Settings s = new Settings();
		for (Object o : properties.keySet()) {
			String name = (String) o;
			if (!propertyName.equals(name)) s.setValue(name, fromText(properties.getProperty(name)));
			if (b) break;
		}
		return s;
	}

	/**
	 * A String is stored unchanged; any other value is Java-serialized and stored as Base64 text.
	 */
	private String toText(Serializable value) throws IOException {
		return Cast.instance(value, String.class) ? (String) value : Base64Format.formatData(serializeObject(value));
	}

	/**
	 * Tries the text as Base64 of a serialized object; if parsing or deserialization throws, the
	 * text itself becomes the value, which is how plain strings round-trip.
	 */
	private Serializable fromText(String text) {
		try {
			return deserializeObject(Base64Format.parseData(text));
		} catch (Exception e) {
			return text;
		}
	}

	/**
	 * Closing the object stream before getBuffer flushes all serialized bytes into the in-memory
	 * source.
	 */
	private byte[] serializeObject(Serializable value) throws IOException {
		MemorySource source = new MemorySource();
		ObjectOutputStream o = new ObjectOutputStream(source.getOutputStream());
		o.writeObject(value);
		o.close();
		return source.getBuffer();
	}

	private Serializable deserializeObject(byte[] data) throws Exception {
		MemorySource source = new MemorySource(data);
		ObjectInputStream i = new ObjectInputStream(source.getInputStream());
		return Cast.cast(i.readObject());
	}

	/**
	 * Joins the values' string forms in sorted key order, with no keys or separators, so b="x" and
	 * a="y" give "yx"; StringTools.encode then turns that text into bytes using a decoded
	 * constant.
	 */
	private byte[] encodedPayload(Settings payload) {
		boolean b = Settings.loopGuard != 0;
		StringBuffer buffer = new StringBuffer();
		for (String key : payload.getKeys()) {
			// The cast selects StringBuffer.append(Object), which appends String.valueOf of the
			// value.
			buffer.append((Object) payload.getValue(key));
			if (b) break;
		}
		return StringTools.encode(buffer.toString(), strings[0]);
	}


	/**
	 * Parses the stored text with the same format that write used; if the signer rejects it,
	 * IntegrityException is thrown with a decoded message.
	 */
	private void verifySignature(byte[] data, String signature) throws IntegrityException {
		byte[] p = format.parse(signature);
		if (!signer.verify(data, p)) {
			throw new IntegrityException(strings[1]);
		}
	}

	/**
	 * A single-character input is XORed with one constant; any other input comes back as its
	 * characters unchanged.
	 */
	static private char[] xorChars(String text) {
		char[] cs = text.toCharArray();
		if (cs.length == 1) cs[0] ^= 'x';
		return cs;
	}

	/**
	 * XORs each character in place with a key chosen by its index modulo 5 and interns the
	 * resulting string.
	 */
	static private String decode(char[] cs) {
		char[] cs2 = cs;
		int length;
		for (int n = 0; (length = cs2.length) > n; ++n) {
			cs2[n] ^= (n % 5 == 0 ? 88 : (n % 5 == 1 ? 35 : (n % 5 == 2 ? 4 : (n % 5 == 3 ? 36 : 120))));
		}
		return new String(cs2).intern();
	}
}
