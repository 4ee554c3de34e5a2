/*
 * Holds the HTTP and HTTPS listener settings: enable flags, addresses, ports, key alias, excluded
 * ciphers and several boolean options. It provides value-based equals, hashCode and toString.
 * Every constructor goes through the thirteen-argument one, which calls each setter, so the null
 * checks and the 1 to 65535 port range apply to every constructed instance. toString places field
 * values between entries of the messages table, which toXorChars and decodeString build once at
 * class load.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.util.Assert;

import java.util.Arrays;

public class WebConfiguration {

    private boolean httpEnabled;
    private String httpAddress;
    private int httpPort;
    private boolean httpsEnabled;
    private String httpsAddress;
    private int httpsPort;
    private String keyAlias;
    private String[] excludedCiphers;
    private boolean lostPasswordEnabled;
    private boolean redirectHttp;
    private boolean domainVisible;
    private String defaultDomain;
    private boolean clientCertificateRequired;
    
    /**
     * Holds fourteen entries. Index 0 is the port-range assertion message shared by both port
     * setters. Indexes 1 to 13 are used only by toString, as text placed between the field values.
     */
    private static final String[] messages = new String[]{
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    public WebConfiguration(boolean httpEnabled, String httpAddress, int httpPort, boolean httpsEnabled,
                            String httpsAddress, int httpsPort, String keyAlias, String[] excludedCiphers,
                            boolean lostPasswordEnabled, boolean redirectHttp, boolean domainVisible,
                            String defaultDomain, boolean clientCertificateRequired) {
        setHttpEnabled(httpEnabled);
        setHttpAddress(httpAddress);
        setHttpPort(httpPort);
        setHttpsEnabled(httpsEnabled);
        setHttpsAddress(httpsAddress);
        setHttpsPort(httpsPort);
        setKeyAlias(keyAlias);
        setExcludedCiphers(excludedCiphers);
        setLostPasswordEnabled(lostPasswordEnabled);
        setRedirectHttp(redirectHttp);
        setDomainVisible(domainVisible);
        setDefaultDomain(defaultDomain);
        setClientCertificateRequired(clientCertificateRequired);
    }

    /**
     * Reads every field through its getter and passes it through the setters again. A null config
     * throws NullPointerException at the first getter call. excludedCiphers ends up as the same
     * array object as in config, because the getter returns the field and the setter stores it as
     * given, so changing an element affects both objects.
     */
    public WebConfiguration(WebConfiguration config) {
        this(
            config.getHttpEnabled(),
            config.getHttpAddress(),
            config.getHttpPort(),
            config.getHttpsEnabled(),
            config.getHttpsAddress(),
            config.getHttpsPort(),
            config.getKeyAlias(),
            config.getExcludedCiphers(),
            config.getLostPasswordEnabled(),
            config.getRedirectHttp(),
            config.getDomainVisible(),
            config.getDefaultDomain(),
            config.isClientCertificateRequired()
        );
    }
    
    /**
     * Defaults are both listeners off, ports 80 and 443, and empty addresses, key alias and
     * default domain. Ciphers are null, lost password is on, redirect is off, the domain is
     * visible and no client certificate is required. These values also pass the setter checks,
     * since 80 and 443 lie within 1 to 65535.
     */
    public WebConfiguration() {
        this(false, "", 80, false, "", 443, "", null, true, false, true, "", false);
    }

    public boolean getHttpEnabled() {
        return httpEnabled;
    }

    public void setHttpEnabled(boolean httpEnabled) {
        this.httpEnabled = httpEnabled;
    }

    public String getHttpAddress() {
        return httpAddress;
    }

    public void setHttpAddress(String httpAddress) {
        // Only null is tested; httpsAddress and defaultDomain get the same check, while keyAlias
        // gets none.
        Assert.notNull(httpAddress);
        this.httpAddress = httpAddress;
    }

    public int getHttpPort() {
        return httpPort;
    }

    public void setHttpPort(int httpPort) {
        // The bounds are passed as longs and the int port widens to match, so 1 and 65535 are the
        // smallest and largest ports accepted.
        Assert.inRangeInclusive(httpPort, 1L, 65535L, messages[0]);
        this.httpPort = httpPort;
    }

    public boolean getHttpsEnabled() {
        return httpsEnabled;
    }

    public void setHttpsEnabled(boolean httpsEnabled) {
        this.httpsEnabled = httpsEnabled;
    }

    public String getHttpsAddress() {
        return httpsAddress;
    }

    public void setHttpsAddress(String httpsAddress) {
        Assert.notNull(httpsAddress);
        this.httpsAddress = httpsAddress;
    }

    public int getHttpsPort() {
        return httpsPort;
    }

    public void setHttpsPort(int httpsPort) {
        Assert.inRangeInclusive(httpsPort, 1L, 65535L, messages[0]);
        this.httpsPort = httpsPort;
    }

    public String getKeyAlias() {
        return keyAlias;
    }

    public void setKeyAlias(String keyAlias) {
        // No null check is made, so keyAlias may be null; equals, hashCode and toString all allow
        // for that.
        this.keyAlias = keyAlias;
    }

    public String[] getExcludedCiphers() {
        return excludedCiphers;
    }

    public void setExcludedCiphers(String[] excludedCiphers) {
        // Stored without copying, so the caller's array stays shared with this object; null is
        // allowed and is the no-argument default.
        this.excludedCiphers = excludedCiphers;
    }

    public boolean getLostPasswordEnabled() {
        return lostPasswordEnabled;
    }

    public void setLostPasswordEnabled(boolean lostPasswordEnabled) {
        this.lostPasswordEnabled = lostPasswordEnabled;
    }

    public boolean getRedirectHttp() {
        return redirectHttp;
    }

    public void setRedirectHttp(boolean redirectHttp) {
        this.redirectHttp = redirectHttp;
    }

    public boolean getDomainVisible() {
        return domainVisible;
    }

    public void setDomainVisible(boolean domainVisible) {
        this.domainVisible = domainVisible;
    }

    public String getDefaultDomain() {
        return defaultDomain;
    }

    public void setDefaultDomain(String defaultDomain) {
        Assert.notNull(defaultDomain);
        this.defaultDomain = defaultDomain;
    }

    public boolean isClientCertificateRequired() {
        return clientCertificateRequired;
    }

    public void setClientCertificateRequired(boolean clientCertificateRequired) {
        this.clientCertificateRequired = clientCertificateRequired;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes rather than using instanceof, so an instance of a subclass never
        // equals a plain WebConfiguration, even with identical fields.
        if (o == null || getClass() != o.getClass()) return false;

        WebConfiguration that = (WebConfiguration) o;

        if (clientCertificateRequired != that.clientCertificateRequired) return false;
        if (domainVisible != that.domainVisible) return false;
        if (httpEnabled != that.httpEnabled) return false;
        if (httpPort != that.httpPort) return false;
        if (httpsEnabled != that.httpsEnabled) return false;
        if (httpsPort != that.httpsPort) return false;
        if (lostPasswordEnabled != that.lostPasswordEnabled) return false;
        if (redirectHttp != that.redirectHttp) return false;
        if (defaultDomain != null ? !defaultDomain.equals(that.defaultDomain) : that.defaultDomain != null)
            return false;
        // Compares ciphers element by element and treats two null arrays as equal; order matters,
        // so {"A","B"} differs from {"B","A"}.
        if (!Arrays.equals(excludedCiphers, that.excludedCiphers)) return false;
        if (httpAddress != null ? !httpAddress.equals(that.httpAddress) : that.httpAddress != null) return false;
        if (httpsAddress != null ? !httpsAddress.equals(that.httpsAddress) : that.httpsAddress != null) return false;
        if (keyAlias != null ? !keyAlias.equals(that.keyAlias) : that.keyAlias != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds exactly the fields that equals compares, with booleans counted as 1 or 0, so equal
        // objects hash equally. Each step is result * 31 plus the next field. For example,
        // httpEnabled true and httpAddress null give 31 * 1 + 0 = 31 before the port is added.
        int result = (httpEnabled ? 1 : 0);
        result = 31 * result + (httpAddress != null ? httpAddress.hashCode() : 0);
        result = 31 * result + httpPort;
        result = 31 * result + (httpsEnabled ? 1 : 0);
        result = 31 * result + (httpsAddress != null ? httpsAddress.hashCode() : 0);
        result = 31 * result + httpsPort;
        result = 31 * result + (keyAlias != null ? keyAlias.hashCode() : 0);
        // Arrays.hashCode keeps the result based on the contents, matching the Arrays.equals test
        // in equals.
        result = 31 * result + (excludedCiphers != null ? Arrays.hashCode(excludedCiphers) : 0);
        result = 31 * result + (lostPasswordEnabled ? 1 : 0);
        result = 31 * result + (redirectHttp ? 1 : 0);
        result = 31 * result + (domainVisible ? 1 : 0);
        result = 31 * result + (defaultDomain != null ? defaultDomain.hashCode() : 0);
        result = 31 * result + (clientCertificateRequired ? 1 : 0);
        return result;
    }

    @Override public String toString() {
        // Appends each field in declaration order, with a messages entry before it and an
        // apostrophe after each of the four String fields. Arrays.toString prints the ciphers as a
        // bracketed list, or null when unset, and a closing brace ends the text.
        return messages[10] + httpEnabled + messages[7] + httpAddress + '\'' + messages[6] + httpPort + messages[4] +
                httpsEnabled + messages[2] + httpsAddress + '\'' + messages[3] + httpsPort + messages[8] + keyAlias +
                '\'' + messages[12] + Arrays.toString(excludedCiphers) + messages[13] + lostPasswordEnabled +
                messages[11] + redirectHttp + messages[1] + domainVisible + messages[9] + defaultDomain + '\'' +
                messages[5] + clientCertificateRequired + '}';
    }

    /**
     * XORs the character with 0x60 only when the input has exactly one; input of any other length
     * passes through unchanged.
     */
    private static char[] toXorChars(String string) {
        char[] xorChars = string.toCharArray();
        if (xorChars.length == 1) {
            xorChars[0] ^= 0x60;
        }
        return xorChars;
    }


    /**
     * XORs each char in place with a key picked by its index mod 5, so index 0 uses 0x04 and index
     * 8 uses 0x10 (8 % 5 = 3). It then interns the result.
     */
    private static String decodeString(char[] string) {
        for (int i = 0, len = string.length; i < len; i++) {
            char c = string[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x04;
                    break;
                case 1:
                    key = 0x23;
                    break;
                case 2:
                    key = 0x5d;
                    break;
                case 3:
                    key = 0x10;
                    break;
                default:
                    key = 0x60;
                    break;
            }
            string[i] = (char) (c ^ key);
        }
        return new String(string).intern();
    }
    
}
