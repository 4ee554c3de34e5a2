package com.elrorio.inet;

import com.elrorio.util.IOTools;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Protocol header containing protocol version and status code.
 * Objects are comparable and ordered by protocol version.
 */
public class ProtocolHeader
	implements Comparable {

	private static final String EMPTY = "";
	private static final String headerPrefix;
	private static final String space = " ";
	private static final String lineEnd;
	private static final String versionZero;
	private static final String versionAlias;

	private final String preface;
	private final String version;
	private final String status;
	private final String message;

	private String rawText = null;

	private static final String[] strings;

	static {
		String[] values = new String[6];
		headerPrefix = decode(toXorChars(""));
		versionAlias = decode(toXorChars(""));
		lineEnd = decode(toXorChars(""));
		versionZero = decode(toXorChars(""));
		values[0] = decode(toXorChars(""));
		values[1] = decode(toXorChars(""));
		values[2] = decode(toXorChars(""));
		values[3] = decode(toXorChars(""));
		values[4] = decode(toXorChars(""));
		values[5] = decode(toXorChars(""));
		strings = values;
	}


	/**
	 * Reads a protocol header from the specified stream.
	 *
	 * @param in stream to read from
	 * @return a new protocol header
	 * @throws IOException if an error occurs while reading the header
	 */
	public static ProtocolHeader read(final InputStream in)throws IOException {

		final StringBuffer buf = new StringBuffer();
		String line;

		Assert.notNull(in);

		while (((line = IOTools.readLine(in)) != null)
			&& !line.startsWith(headerPrefix)) {
			buf.append(line).append(lineEnd);
		}
		if (line == null) {
			throw new IOException(strings[2]);
		}

		return new ProtocolHeader(buf.toString(), line);
	}

	/**
	 * Protocol header containing a preface, protocol version number and status code.
	 *
	 * @param preface  header preface
	 * @param version  protocol version
	 * @param status   status code
	 * @param message  expanded information
	 */
	public ProtocolHeader(String preface, String version, String status,
		String message) {
		Assert.notNull(preface);
		Assert.notNull(version);
		Assert.notNull(status);
		Assert.notNull(message);

		this.preface = preface;
		this.version = version;
		this.status = status;
		this.message = message;
	}

	/**
	 * Protocol header containing a protocol version number and status code.
	 *
	 * @param preface  header preface
	 * @param status   status code
	 * @param message  expanded information
	 */
	public ProtocolHeader(String preface, String status, String message) {
		this(preface, versionZero, status, message);
	}

	/**
	 * Protocol header reconstructed from a string.
	 *
	 * @param preface  header preface
	 * @param text  string representation
	 */
	public ProtocolHeader(String preface, String text) {
		super();

		int endVers, endStatus;
		Assert.notNull(preface);
		Assert.notNull(text);
		Assert.isTrue(text.startsWith(headerPrefix), strings[4]);

		this.preface = preface;

		endVers = text.indexOf('-');
		Assert.greater(endVers, 0L, strings[3]);

		endStatus = text.indexOf('-', endVers + 1);
		Assert.greater(endStatus, 0L, strings[5]);

		int endMsg = text.indexOf(space, endStatus + 1);
		this.version = text.substring(endVers + 1, endStatus);
		this.status = text.substring(endStatus + 1,
			(endMsg > -1) ? endMsg : text.length());
		this.message = (endMsg > -1) ? text.substring(endMsg + 1) : EMPTY;
		this.rawText = text;
	}

	/**
	 * Header preface.
	 *
	 * @return preface
	 */
	public String getPreface() {
		return this.preface;
	}

	/**
	 * Protocol version number.
	 *
	 * @return version
	 */
	public String getVersion() {
		return this.version;
	}

	/**
	 * Status.
	 *
	 * @return status
	 */
	public String getStatus() {
		return this.status;
	}

	/**
	 * Expanded information.
	 *
	 * @return the message
	 */
	public String getMessage() {
		return this.message;
	}

	/**
	 * Returns a string representation of this protocol header.
	 *
	 * @return header string representation
	 */
	public String toString() {
		if (this.rawText == null) {
			final StringBuffer buf = new StringBuffer();

			buf.append(headerPrefix);
			buf.append(this.version);
			buf.append('-');
			buf.append(this.status);
			if (this.message.length() > 0) {
				buf.append(space);
				buf.append(this.message);
			}
			this.rawText = buf.toString();
		}
		return this.rawText;
	}

	/**
	 * Indicates whether this header is compatible with another specified.
	 * Protocol versions are compatible if they are equal, or one
	 * is an alias of the other.
	 *
	 * @param header  the other header  (not null)
	 * @return true if versions are compatible, otherwise false
	 */
	public boolean isCompatibleWith(ProtocolHeader header) {
		if (this.version.equals(header.version)) {
			return true;
		}

		if (this.version.equals(versionZero)
			&& header.version.equals(versionAlias)) {
			return true;
		}

		else if (this.version.equals(versionAlias)
			&& header.version.equals(versionZero)) {
			return true;
		}

		return false;
	}

	/**
	 * Hashcode.
	 *
	 * @return a hashcode
	 */
	public int hashCode() {
		return this.version.hashCode();
	}

	/**
	 * Compares this protocol header to another one.
	 * Headers are compared by their version.
	 *
	 * @param o the object to be compared (not null)
	 * @return a negative integer, zero, or a positive integer if this object
	 *         is less than, equal to, or greater than the specified object.
	 * @throws ClassCastException  thrown if the specified object's type
	 *                             prevents it from being compared to this
	 *                             Object.
	 */
	public int compareTo(Object o) {
		ProtocolHeader h = (ProtocolHeader) o;

		return Double.valueOf(this.version).
			compareTo(Double.valueOf(h.version));
	}

	/**
	 * Writes the protocol header to the specified stream.
	 *
	 * @param out stream to write to
	 * @throws IOException  if an error occurs while writing the header
	 */
	public void write(final OutputStream out)
		throws IOException {
		Assert.notNull(out);

		if (this.preface.length() > 0) {
			out.write((this.preface + lineEnd).getBytes(strings[1]));
		}
		out.write((this.toString() + lineEnd).getBytes(strings[0]));
	}

	// XOR-decodes an obfuscated string constant
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x1f;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 54;
					break;
				case 1:
					key = 44;
					break;
				case 2:
					key = 24;
					break;
				case 3:
					key = 7;
					break;
				default:
					key = 31;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
