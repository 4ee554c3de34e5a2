/*
 * Holds the proxy host, proxy port, customer id and license key as one comparable value. Every
 * setter rejects null, or an invalid port, and the full constructor goes through the setters, so
 * these rules hold from the moment an object is created. equals and hashCode cover all four
 * fields.
 */
package com.elrorio.inet.mft.subsystems.docviewer;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;

public class DocumentViewerConfiguration implements Configuration {

    private static final String[] labels = {
            decodeText(toCharBuffer("")),
            decodeText(toCharBuffer("")),
            decodeText(toCharBuffer("")),
            decodeText(toCharBuffer("")),
    };

    private String host;
    private int port;
    private String customerId;
    private String licenseKey;

    /**
     * Public static and mutable, shared by every instance; ConfigurationFile.write reads it and
     * may increment it.
     */
    public static int fuzzyState = 0;

    public DocumentViewerConfiguration() {
        // Defaults: empty host, customer id and license key, with port 18580.
        this("", 18580, "", "");
    }

    public DocumentViewerConfiguration(String host, int port, String customerId, String licenseKey) {
        setHost(host);
        setPort(port);
        setCustomerId(customerId);
        setLicenseKey(licenseKey);
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        Assert.notNull(host);
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    /**
     * Invalid values are rejected by Assert.isValidPort before the field changes, so a failed call
     * leaves the old port in place.
     */
    public void setPort(int port) {
        Assert.isValidPort(port);
        this.port = port;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        Assert.notNull(customerId);
        this.customerId = customerId;
    }


    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        Assert.notNull(licenseKey);
        this.licenseKey = licenseKey;
    }

    
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DocumentViewerConfiguration configuration = (DocumentViewerConfiguration) o;
        // The string fields can be compared directly because the setters never allow null.
        return host.equals(configuration.host) && port == configuration.port
                && customerId.equals(configuration.customerId) && licenseKey.equals(configuration.licenseKey);
    }

    /**
     * Folds the four fields in with the usual multiplier of 31, in the same field order that
     * equals uses; equal objects therefore always get equal hashes.
     */
    public int hashCode() {
        int result = host.hashCode();
        result = 31 * result + port;
        result = 31 * result + customerId.hashCode();
        result = 31 * result + licenseKey.hashCode();
        return result;
    }

    
    public String toString() {
        return labels[3] + host + '\'' + labels[1] + port + labels[0] + customerId + '\'' + labels[2] + licenseKey +
                '\'' + '}';
    }

    /**
     * Only a single-character input has its character XORed with a fixed value before decodeText.
     */
    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (0x79 ^ chars[0]);
        }
        return chars;
    }

    // XORs each character with a key that repeats every five positions.
    private static String decodeText(char[] chars) {
        for (int i = 0, currentLength = chars.length; i < currentLength; i++) {
            chars[i] = (char) ((chars[i]) ^ ((i % 0x05 == 0x00) ? 0x4f : (i % 0x05 == 0x01) ? 0x50 : (i
                    % 0x05 == 0x02) ? 0x25 : (i % 0x05 == 0x03) ? 0x4f : 0x79));
        }
        return new String(chars).intern();
    }
}
