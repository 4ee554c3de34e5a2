/*
 * Holds the login, password, client IP and domain that authenticate receives, in final fields set
 * once by the constructor. Its text form shows the login, client IP and domain, each between
 * quotes.
 */
package com.elrorio.inet.mft.subsystems.authentication;

public class Credentials	{

	private final String login;
	private final String password;
	private final String clientIp;
	private final String domain;

	/**
	 * Text fragments built once at class load by decodeString; toString appends them in the order
	 * 3, 1, 2, 0.
	 */
	private static final String[] encodedStrings = new String[]{
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
	};

	public Credentials(String login, String password, String clientIp, String domain)	{
		this.login = login;
		this.password = password;
		this.clientIp = clientIp;
		this.domain = domain;
	}

	public String getLogin()	{
		return login;
	}

	public String getPassword()	{
		return password;
	}

	public String getClientIp()	{
		return clientIp;
	}

	public String getDomain()	{
		return domain;
	}

	@Override
	public String toString()	{
		// The password is never appended, so printing the object does not show it.
		return new StringBuilder().append(encodedStrings[3]).append(login).append('\'').append(encodedStrings[1]).append(encodedStrings[2]).append(clientIp).append('\'').append(encodedStrings[0]).append(domain).append('\'').append('}').toString();
	}

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		// Only a one-character input is changed here, by XOR with 100; longer inputs pass to
		// decodeString unchanged.
		if (chars.length == 1) chars[0] ^= 100;
		return chars;
	}

	// XORs each character with a repeating five-value key
	private static String decodeString(char[] chars) {
		int len;
		for (int i = 0; (len = chars.length) > i; i++) {
			// The key index is i % 5, so position 7 uses case 2, value 117; the array is changed
			// in place.
			chars[i] ^= switch (i % 5) {
				case 0 -> 39;
				case 1 -> 22;
				case 2 -> 117;
				case 3 -> 33;
				default -> 100;
			};
		}
		// intern returns the pooled instance of the resulting text.
		return new String(chars).intern();
	}
}
