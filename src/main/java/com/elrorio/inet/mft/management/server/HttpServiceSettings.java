/*
 * Adapts an HttpConfiguration and an HttpServiceDescriptor to the HttpService importer and
 * exporter interfaces. The HTTP and HTTPS allow flags read and write the descriptor, and every
 * other getter reads the configuration. create() requires both parts. createDefault() pairs a
 * fresh descriptor with a null configuration, so on such an instance only getDescriptor and the
 * allow-flag accessors work, and each configuration getter throws NullPointerException.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.AutoLogoutTimeout;
import com.elrorio.inet.mft.management.descriptors.HttpConfiguration;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.transport.web.storage.HttpService;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.elrorio.inet.mft.transport.web.storage.HttpService$Importer;
import com.elrorio.inet.mft.transport.web.storage.HttpService$Exporter;
final class HttpServiceSettings implements HttpService$Importer, HttpService$Exporter {

    private final HttpConfiguration configuration;
    private final HttpServiceDescriptor descriptor;

    /**
     * Private, so that instances come only from create() or createDefault().
     */
    private HttpServiceSettings(HttpConfiguration configuration, HttpServiceDescriptor descriptor) {
        this.configuration = configuration;
        this.descriptor = descriptor;
    }

    public static HttpServiceSettings create(HttpConfiguration configuration, HttpServiceDescriptor descriptor) {
        Assert.notNull(configuration);
        Assert.notNull(descriptor);
        return new HttpServiceSettings(configuration, descriptor);
    }

    public static HttpServiceSettings createDefault() {
        return new HttpServiceSettings(null, new HttpServiceDescriptor());
    }

    public HttpServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public boolean getHttpAllowed() {
        return descriptor.getHttpAllowed();
    }

    /**
     * The allow flags are the only values this class writes, and they change the descriptor that
     * getDescriptor returns.
     */
    public void setHttpAllowed(boolean value) {
        descriptor.setHttpAllowed(value);
    }

    public boolean getHttpsAllowed() {
        return descriptor.getHttpsAllowed();
    }

    public void setHttpsAllowed(boolean value) {
        descriptor.setHttpsAllowed(value);
    }

    /**
     * This getter and those below it delegate straight to the configuration, with no null check.
     */
    public String getRedirectionUrl() {
        return configuration.getRedirectionUrl();
    }

    public boolean getShowLoginInfo() {
        return configuration.getShowLoginInfo();
    }

    public boolean getShowAccountLink() {
        return configuration.getShowAccountLink();
    }

    public boolean getShowButtonsShortcuts() {
        return configuration.getShowButtonsShortcuts();
    }

    public boolean getShowSearch() {
        return configuration.getShowSearch();
    }

    public long getConnectionTimeout() {
        return configuration.getConnectionTimeout();
    }

    /**
     * Keys each language by its tag. When two entries share a tag, the later one in iteration
     * order wins. Each call builds a new HashMap, so changes to the map do not reach the
     * configuration.
     */
    public Map<String, TaggedProperties> getLanguages() {
        Map<String, TaggedProperties> map = new HashMap();

        for (TaggedProperties properties : configuration.getLanguages()) {
            map.put(properties.getTag(), properties);
        }

        return map;
    }

    /**
     * The returned map always holds exactly one entry, under logoKey, whose value is whatever
     * getLogoBytes returns, null included.
     */
    public Map<String, byte[]> getIcons() {
        Map<String, byte[]> map = new HashMap();
        map.put(logoKey, configuration.getLogoBytes());
        return map;
    }

    public AutoLogoutTimeout getAutoLogoutTimeout() {
        return configuration.getAutoLogoutTimeout();
    }

    public boolean getShowTransferType() {
        return configuration.getShowTransferType();
    }

    public boolean getDocumentViewerEnabled() {
        return configuration.getDocumentViewerEnabled();
    }

    public boolean getUseFlashUploadComponent() {
        return configuration.getUseFlashUploadComponent();
    }

    /**
     * Arrays.asList returns a fixed-size list backed by the returned array: set writes through to
     * that array, and add or remove throws UnsupportedOperationException. A null array throws
     * NullPointerException.
     */
    public List<Form> getUploadForms() {
        return Arrays.asList(configuration.getUploadForms());
    }
    /**
     * The key under which getIcons stores the logo bytes. It is static, so it is initialised
     * before any instance method can read it.
     */
    private static final String logoKey = decodeString(xorChars(""));

    // First step of decoding an encoded string constant.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6f;
        }
        return chars;
    }

    // Second step: XOR each character with a rotating five-value key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 111;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
