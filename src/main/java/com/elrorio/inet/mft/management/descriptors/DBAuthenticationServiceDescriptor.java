/*
 * Holds the settings for authenticating accounts against a database: connection URL, credentials,
 * SQL text, statement type, account template name and an optional hasher class. getHasher turns
 * the hasher class name into an instance when it is asked for. The copy constructor passes a
 * prototype's fields through the full constructor, so a copy is checked by the same setters. The
 * statement-type constants and the toString label are built at class load.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.authentication.Hasher;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public class DBAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {

	private String url;
	private String username;
	private String password;
	private String sql;
    private String accountTemplate;
	private String hasherClassName;
    private String statementType;

	private static final String description = xorDecode(toXorChars(""));

    /**
     * These two constants are the named statement types. setStatementType stores any value and
     * does not compare it against them.
     */
    public static final String STORED_PROCEDURE_STATEMENT = xorDecode(toXorChars(""));
    public static final String QUERY_STATEMENT = xorDecode(toXorChars(""));

	public DBAuthenticationServiceDescriptor(String url, String username, String password, String sql, String accountTemplate, String hasher, String type) {
		setUrl(url);
		setUsername(username);
		setPassword(password);
		setSql(sql);
        setAccountTemplate(accountTemplate);
		setHasherClassName(hasher);
        setStatementType(type);
	}

	public DBAuthenticationServiceDescriptor() {
	}

	public DBAuthenticationServiceDescriptor(DBAuthenticationServiceDescriptor prototype) {
		// This passes the raw fields, not the getters' empty-string defaults, so the setters check
		// the prototype's actual values.
		this(prototype.url, prototype.username, prototype.password, prototype.sql, prototype.accountTemplate, prototype.hasherClassName, prototype.statementType);
	}

	public String getUrl() {
		// For the URL, user, password, SQL and hasher name, a null field reads as an empty string.
		// The template name and statement type are returned exactly as stored.
		return url!=null ? url : "";
	}

	public void setUrl(String url) {
		Assert.isValidString(url);
		this.url = url;
	}

	public String getUsername() {
		return username!=null ? username : "";
	}

	public void setUsername(String username) {
		// The username and password get only a null check, a looser rule than the isValidString
		// check applied to the URL.
		Assert.notNull(username);
		this.username = username;
	}

	public String getPassword() {
		return password!=null ? password : "";
	}

	public void setPassword(String password) {
		Assert.notNull(password);
		this.password = password;
	}

	public String getSql() {
		return sql!=null ? sql : "";
	}

	public void setSql(String sql) {
		Assert.notNull(sql);
		this.sql = sql;
	}

    public String getAccountTemplate() {
        return accountTemplate;
    }

    public void setAccountTemplate(String accountTemplate) {
        this.accountTemplate = accountTemplate;
    }

    public String getHasherClassName() {
		return hasherClassName!=null ? hasherClassName : "";
	}

	public void setHasherClassName(String hasherClassName) {
		// There is no check here. A hasher name that fails StringTools.isValidString makes
		// getHasher return null.
		this.hasherClassName = hasherClassName;
	}

    public Hasher getHasher() throws Exception {
        // When a name is set, each call loads the class and creates a new Hasher. A class that
        // does not implement Hasher fails with a ClassCastException.
        return StringTools.isValidString(hasherClassName) ?
    		(Hasher)Class.forName(hasherClassName).newInstance() : null;
    }

    public String getStatementType() {
        return statementType;
    }

    public void setStatementType(String statementType) {
        this.statementType = statementType;
    }

    public String toString() {
        return description;
    }

    // does nothing
    public void setAccountsDirectory(String accountsDirectory) {
    }

    private static String xorDecode(char[] chars) {
        // The key character is chosen by index modulo 5; index 4, for example, falls to the
        // default key.
        for (int i =0, j = chars.length; i<j;i++) {
            switch (i%5) {
                case 0 : chars[i] ^= 'w'; break;
                case 1 : chars[i] ^= '\u007F'; break;
                case 2 : chars[i] ^= 'N'; break;
                case 3 : chars[i] ^= '-'; break;
                default: chars[i] ^= 'p';
            }
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) chars[0] ^= 'p';
        return chars;
    }
}
