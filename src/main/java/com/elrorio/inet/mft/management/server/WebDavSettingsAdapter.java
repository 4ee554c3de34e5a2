/*
 * Bridges WebDAV settings between the management layer and WebDavService's Importer and Exporter
 * interfaces. The HTTP and HTTPS flags are read and written on the WebDavServiceDescriptor. The
 * applet, redirection, login-info, account-link, language, logo and document-viewer values are
 * read from the WebDavConfiguration. Instances come from create, which requires both objects, or
 * from createEmpty, which pairs a new descriptor with a null configuration.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.WebDavConfiguration;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.mft.transport.web.storage.WebDavService;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;

import java.util.HashMap;
import java.util.Map;

import com.elrorio.inet.mft.transport.web.storage.WebDavService$Importer;
import com.elrorio.inet.mft.transport.web.storage.WebDavService$Exporter;
final class WebDavSettingsAdapter implements WebDavService$Importer,
                                             WebDavService$Exporter {

    //
    // fields
    //

    private final WebDavConfiguration configuration;
    private final WebDavServiceDescriptor descriptor;
    /**
     * Key under which getIcons stores the logo bytes; computed once when the class loads.
     */
    private static final String iconKey = decodeString(toXorChars(""));

    //
    // ctor
    //

    public static WebDavSettingsAdapter create(WebDavConfiguration configuration,
                                               WebDavServiceDescriptor descriptor) {
        // Only create validates its arguments; the private constructor does not, which is what
        // lets createEmpty pass a null configuration.
        Assert.notNull(configuration);
        Assert.notNull(descriptor);
        return new WebDavSettingsAdapter(configuration, descriptor);
    }

    public static WebDavSettingsAdapter createEmpty() {
        // The configuration is null here, and the configuration-backed getters dereference it.
        return new WebDavSettingsAdapter(null, new WebDavServiceDescriptor());
    }

    private WebDavSettingsAdapter(WebDavConfiguration configuration,
                                  WebDavServiceDescriptor descriptor) {
        this.configuration = configuration;
        this.descriptor = descriptor;
    }

    //
    // business methods
    //

    public WebDavServiceDescriptor getDescriptor() {
        // Returns the same descriptor the setters write to, so HTTP and HTTPS changes made through
        // this adapter show up on it.
        return descriptor;
    }

    //
    // superclass methods
    //

    public boolean getHttpAllowed() {
        return descriptor.getHttpAllowed();
    }

    public void setHttpAllowed(boolean httpAllowed) {
        // Writes go straight to the descriptor; the configuration is not touched.
        descriptor.setHttpAllowed(httpAllowed);
    }

    public boolean getHttpsAllowed() {
        return descriptor.getHttpsAllowed();
    }

    public void setHttpsAllowed(boolean httpsAllowed) {
        // Same write path as setHttpAllowed.
        descriptor.setHttpsAllowed(httpsAllowed);
    }

    public boolean getAppletAllowed() {
        return configuration.getAppletAllowed();
    }

    public void setAppletAllowed(boolean appletAllowed) {
    }

    public String getRedirectionUrl() {
        // The value comes from the configuration, not the descriptor.
        return configuration.getRedirectionUrl();
    }

    public boolean getShowLoginInfo() {
        return configuration.getShowLoginInfo();
    }

    public boolean getShowAccountLink() {
        return configuration.getShowAccountLink();
    }

    public Map<String, TaggedProperties> getLanguages() {
        Map<String, TaggedProperties> result = new HashMap<String, TaggedProperties>();
        // Keyed by each item's tag. When two items share a tag, the later one replaces the
        // earlier. A new map is built on every call.
        for (TaggedProperties item : configuration.getLanguages()) {
            result.put(item.getTag(), item);
        }
        return result;
    }

    public Map<String, byte[]> getIcons() {
        Map<String, byte[]> result = new HashMap<String, byte[]>();
        // The map always holds exactly one entry: the configuration's logo bytes under iconKey.
        result.put(iconKey, configuration.getLogoBytes());
        return result;
    }

    /**
     * @see com.elrorio.inet.mft.transport.web.storage.WebDavService$Importer#getDocumentViewerEnabled()
     * @see com.elrorio.inet.mft.transport.web.storage.WebDavService$Exporter#getDocumentViewerEnabled()
     */
    public boolean getDocumentViewerEnabled() {
        return configuration.getDocumentViewerEnabled();
    }

    //
    // implementation methods
    //

private static char[] toXorChars(String s) {
        // Only an input of exactly one character gets an extra XOR with a fixed key before
        // decodeString runs.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x47;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // Each character is XORed with one of five keys, picked by its index modulo 5, in
            // place.
            chars[i] = (char) (chars[i]  ^ ((char)((i%5)>0? (i%5)>1?(i%5)>2?(i%5)>3? 71: 105:8:72:109)));
        }
        // intern returns the canonical pooled instance of the result.
        return new String(chars).intern();
    }
}
