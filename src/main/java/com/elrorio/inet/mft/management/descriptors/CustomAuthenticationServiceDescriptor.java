/*
 * Describes an authentication service whose implementation class is named in configuration,
 * together with the name of the account template to use. getAuthentication loads that class by
 * name and creates an instance through its no-argument constructor. toString returns a fixed label
 * that is built once at class load.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class CustomAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {

	private String authenticationClassName;
	private String accountTemplate;

	private static final String description = xorDecode(toXorChars(""));

	public CustomAuthenticationServiceDescriptor(String authenticationClassName, String template) {
		setAuthenticationClassName(authenticationClassName);
		setAccountTemplate(template);
	}

	public CustomAuthenticationServiceDescriptor() {
	}

	public String getAuthenticationClassName() {
		// An unset name, as after the no-argument constructor, reads back as an empty string
		// rather than null.
		return authenticationClassName!=null ? authenticationClassName : "";
	}

	public void setAuthenticationClassName(String authenticationClassName) {
		// The name must pass Assert.isValidString before it is stored.
		Assert.isValidString(authenticationClassName);
		this.authenticationClassName = authenticationClassName;
	}

	public Object getAuthentication() throws Exception {
		// Each call returns a new instance. Errors in loading or constructing the class reach the
		// caller as checked exceptions.
		return Class.forName(authenticationClassName).newInstance();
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
        for (int i =0, j = chars.length; i<j;i++) {
            switch (i%5) {
                case 0 : chars[i] ^= 'q'; break;
                case 1 : chars[i] ^= '~'; break;
                case 2 : chars[i] ^= 'w'; break;
                case 3 : chars[i] ^= 'o'; break;
                default: chars[i] ^= 'B';
            }
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) chars[0] ^= 'B';
        return chars;
    }
}
