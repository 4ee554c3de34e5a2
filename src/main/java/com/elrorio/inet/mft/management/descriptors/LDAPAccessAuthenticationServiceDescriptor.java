package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

/**
 * LDAPAccessAuthenticationServiceDescriptor is an authentication service descriptor.
 * This descriptor is used to configure LDAP storage.
 *
 */
public class LDAPAccessAuthenticationServiceDescriptor implements com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor {

    public static final int DEFAULT_PORT = 389;

    private String host;
    private int port;
    private String userDNPattern;
    private String accountTemplate;
    private boolean useSsl;
    private boolean emptyPasswordAllowed;
    private static final String messages[] = {
			decodeString(stringToChars("")),
			decodeString(stringToChars(""))
	};

    /**
     * Creates a new instance of {@link LDAPAccessAuthenticationServiceDescriptor}.
     *
     * @param host                 is LDAP host
     * @param port                 is LDAP port
     * @param userDNPattern        is LDAP user DN pattern
     * @param accountTemplate      is account template
     * @param useSsl               use SSL or not
     * @param emptyPasswordAllowed is allow empty password
     */
    public LDAPAccessAuthenticationServiceDescriptor(String host, int port, String userDNPattern, String accountTemplate, boolean useSsl, boolean emptyPasswordAllowed) {
        setHost(host);
        setPort(port);
        setUserDNPattern(userDNPattern);
        setAccountTemplate(accountTemplate);
        setUseSsl(useSsl);
        setEmptyPasswordAllowed(emptyPasswordAllowed);
    }

    /**
     * Creates a new instance of {@link LDAPAccessAuthenticationServiceDescriptor}.
     */
    public LDAPAccessAuthenticationServiceDescriptor() {
    }

    /**
     * Retrieves LDAP host
     *
     * @return LDAP host
     */
    public String getHost() {
        return host != null ? host : "";
    }

    /**
     * Changes LDAP host
     *
     * @param host is LDAP host
     */
    public void setHost(String host) {
        Assert.isValidString(host);
        this.host = host;
    }

    /**
     * Retrieves LDAP port
     *
     * @return LDAP port
     */
    public int getPort() {
        return (port > 0) ? port : DEFAULT_PORT;
    }

    /**
     * Changes LDAP port
     *
     * @param port is LDAP port
     */
    public void setPort(int port) {
        Assert.inRangeInclusive(port, 1L, 65535L, messages[1]);
        this.port = port;
    }

    /**
     * Retrieves LDAP user DN pattern
     *
     * @return LDAP user DN pattern
     */
    public String getUserDNPattern() {
        return userDNPattern != null ? userDNPattern : "";
    }

    /**
     * Changes LDAP user DN pattern
     *
     * @param userDNPattern LDAP user DN pattern
     */
    public void setUserDNPattern(String userDNPattern) {
        Assert.notNull(userDNPattern);
        this.userDNPattern = userDNPattern;
    }

    /**
     * Retrieve account template
     *
     * @return account template
     */
    public String getAccountTemplate() {
        return accountTemplate;
    }

    /**
     * Change account template
     *
     * @param accountTemplate is account template
     */
    public void setAccountTemplate(String accountTemplate) {
        this.accountTemplate = accountTemplate;
    }

    /**
     * Retrieves use SSL or not
     *
     * @return use SSL or not
     */
    public boolean getUseSsl() {
        return useSsl;
    }

    /**
     * Change use SSL
     *
     * @param useSsl use SSL
     */
    public void setUseSsl(boolean useSsl) {
        this.useSsl = useSsl;
    }

    /**
     * Retrieve allow empty password
     *
     * @return allow empty password
     */
    public boolean getEmptyPasswordAllowed() {
        return emptyPasswordAllowed;
    }

    /**
     * Changes allow empty password
     *
     * @param emptyPasswordAllowed allow empty password
     */
    public void setEmptyPasswordAllowed(boolean emptyPasswordAllowed) {
        this.emptyPasswordAllowed = emptyPasswordAllowed;
    }

    @Override
    public String toString() {
        return messages[0];
    }

    public void setAccountsDirectory(String s) {

    }

    private static char[] stringToChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x25);
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char chars[]) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
