package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.authentication.Hasher;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

/**
 * LDAPAuthenticationServiceDescriptor is an authentication service descriptor.
 * This descriptor is used to configure LDAP storage.
 *
 */
public class LDAPAuthenticationServiceDescriptor implements com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor {

    public static final int DEFAULT_PORT = 389;

    private String host;
    private int port;
    private String userDN;
    private String searchUserDN;
    private String password;
    private String baseDN;
    private String filter;
    private String accountTemplate;
    private String hasherClassName;
    private boolean useSsl;
    private static final String description = decodeString(
        stringToChars("")
    );

    /**
     * Creates a new instance of {@link LDAPAuthenticationServiceDescriptor}.
     *
     * @param host            LDAP host
     * @param port            LDAP port
     * @param userDN          LDAP user DN
     * @param searchUserDN    LDAP search user DN
     * @param password        LDAP password
     * @param baseDN          LDAP base DN
     * @param filter          LDAP filter
     * @param accountTemplate account Template
     * @param hasherClassName hasher class name
     * @param useSsl          is use ssl
     */
    public LDAPAuthenticationServiceDescriptor(String host, int port, String userDN, String searchUserDN, String password, String baseDN, String filter, String accountTemplate, String hasherClassName, boolean useSsl) {
        setHost(host);
        setPort(port);
        setUserDN(userDN);
        setSearchUserDN(searchUserDN);
        setPassword(password);
        setBaseDN(baseDN);
        setFilter(filter);
        setAccountTemplate(accountTemplate);
        setHasherClassName(hasherClassName);
        setUseSsl(useSsl);
    }

    /**
     * Creates a new instance of {@link LDAPAuthenticationServiceDescriptor}.
     *
     * @param other other instance.
     */
    public LDAPAuthenticationServiceDescriptor(LDAPAuthenticationServiceDescriptor other) {
        this(other.host, other.port, other.userDN, other.searchUserDN, other.password, other.baseDN, other.filter, other.accountTemplate, other.hasherClassName, other.useSsl);
    }

    /**
     * Creates a new instance of {@link LDAPAuthenticationServiceDescriptor}.
     */
    public LDAPAuthenticationServiceDescriptor() {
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
     * @param host LDAP host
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
     * @param port LDAP port
     */
    public void setPort(int port) {
        Assert.isValidPort(port);
        this.port = port;
    }

    /**
     * Obtain LDAP user DN
     *
     * @return LDAP user DN
     */
    public String getUserDN() {
        return userDN != null ? userDN : "";
    }

    /**
     * Changes LDAP user DN
     *
     * @param userDN LDAP user DN
     */
    public void setUserDN(String userDN) {
        Assert.notNull(userDN);
        this.userDN = userDN;
    }

    /**
     * Retrieves LDAP search user DN
     *
     * @return LDAP search user DN
     */
    public String getSearchUserDN() {
        return (searchUserDN != null) ? searchUserDN : userDN;
    }

    /**
     * Changes LDAP search user DN
     *
     * @param searchUserDN LDAP search user DN
     */
    public void setSearchUserDN(String searchUserDN) {
        Assert.notNull(searchUserDN);
        this.searchUserDN = searchUserDN;
    }

    /**
     * Retrieves LDAP password
     *
     * @return LDAP password
     */
    public String getPassword() {
        return password != null ? password : "";
    }

    /**
     * Changes LDAP password
     *
     * @param password Change password
     */
    public void setPassword(String password) {
        Assert.notNull(password);
        this.password = password;
    }

    /**
     * Retrieves base LDAP DN
     *
     * @return Base LDAP DN
     */
    public String getBaseDN() {
        return baseDN != null ? baseDN : "";
    }

    /**
     * Changes base LDAP DN
     *
     * @param baseDN base LDAP DN
     */
    public void setBaseDN(String baseDN) {
        Assert.notNull(baseDN);
        this.baseDN = baseDN;
    }

    /**
     * Retrieves LDAP filter
     *
     * @return LDAP filter
     */
    public String getFilter() {
        return filter != null ? filter : "";
    }

    /**
     * Changes LDAP filter
     *
     * @param filter LDAP filter
     */
    public void setFilter(String filter) {
        Assert.notNull(filter);
        this.filter = filter;
    }

    /**
     * Gets account template.
     *
     * @return account template.
     */
    public String getAccountTemplate() {
        return accountTemplate;
    }

    /**
     * Changes account template
     *
     * @param accountTemplate is account template
     */
    public void setAccountTemplate(String accountTemplate) {
        this.accountTemplate = accountTemplate;
    }

    /**
     * Retrieves hasher class name
     *
     * @return hasher class name
     */
    public String getHasherClassName() {
        return (hasherClassName != null) ? hasherClassName : "";
    }

    /**
     * Changes hasher class name
     *
     * @param hasherClassName is hasher class name
     */
    public void setHasherClassName(String hasherClassName) {
        this.hasherClassName = hasherClassName;
    }

    /**
     * Retrieves hasher
     *
     * @return hasher
     * @throws Exception if can't instantiate hasher.
     */
    public Hasher getHasher() throws Exception {
        return StringTools.isValidString(hasherClassName) ? (Hasher)Class.forName(hasherClassName).newInstance() : null;
    }

    /**
     * is Use SSL
     *
     * @return is Use SSL
     */
    public boolean getUseSsl() {
        return useSsl;
    }

    /**
     * Changes use SSL
     *
     * @param useSsl is use SSL
     */
    public void setUseSsl(boolean useSsl) {
        this.useSsl = useSsl;
    }

    @Override
    public String toString() {
        return description;
    }

    public void setAccountsDirectory(String s) {

    }

    private static char[] stringToChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x15);
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char chars[]) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
