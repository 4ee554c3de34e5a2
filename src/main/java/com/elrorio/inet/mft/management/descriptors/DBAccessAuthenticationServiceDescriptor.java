/*
 * Stores the connection URL and the account template name for a database-access authentication
 * service; these two values are the only state it keeps. The label returned by toString is built
 * once when the class loads.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class DBAccessAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {

	private String url;
    private String accountTemplate;

	private static final String description = xorDecode(toXorChars(""));

	public DBAccessAuthenticationServiceDescriptor(String url, String accountTemplate) {
		// The constructor goes through the setters, so the URL check applies here too. The
		// template name is stored without any check.
		setUrl(url);
        setAccountTemplate(accountTemplate);
	}

	public DBAccessAuthenticationServiceDescriptor() {
	}

	public String getUrl() {
		// A null URL, as after the no-argument constructor, reads back as an empty string.
		return url!=null ? url : "";
	}

	public void setUrl(String url) {
		Assert.isValidString(url);
		this.url = url;
	}

    public String getAccountTemplate() {
        return accountTemplate;
    }

    public void setAccountTemplate(String accountTemplate) {
        this.accountTemplate = accountTemplate;
    }

    public String toString() {
        return description;
    }

    // does nothing
    public void setAccountsDirectory(String accountsDirectory) {
    }

    private static String xorDecode(char[] chars) {
        // The key character is picked by index modulo 5, so positions 0 and 5 share a key.
        for (int i =0, j = chars.length; i<j;i++) {
            switch (i%5) {
                case 0 : chars[i] ^= '\u0013'; break;
                case 1 : chars[i] ^= 'N'; break;
                case 2 : chars[i] ^= 'N'; break;
                case 3 : chars[i] ^= '1'; break;
                default: chars[i] ^= '`';
            }
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) chars[0] ^= '`';
        return chars;
    }
}
