/*
 * Adapts a properties-based data file so that WebConfiguration objects can be read from it and
 * written to it. Writing turns each configuration field into one DataProperties entry under a
 * fixed key and hands the result to the wrapped DataFile. Reading takes that file's Properties and
 * rebuilds a WebConfiguration, using a default for any key that is missing. Permission checks are
 * passed straight to the wrapped file, and the wrapped file reference is the only instance state.
 * The list of excluded ciphers is stored as one combined string and split back into an array when
 * read.
 */
package com.elrorio.inet.mft.subsystems.web;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.DataProperties;
import com.elrorio.util.StringTools;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.PropertiesFile;

import java.io.IOException;
import java.util.Properties;

public class WebConfigurationFile implements DataFile<WebConfiguration> {
    private static final String HTTP_ENABLED_KEY = decodeString(decodeChars(""));
    private static final String HTTP_HOST_KEY = decodeString(decodeChars(""));
    private static final String HTTP_PORT_KEY = decodeString(decodeChars(""));
    private static final String HTTPS_ENABLED_KEY = decodeString(decodeChars(""));
    private static final String HTTPS_HOST_KEY = decodeString(decodeChars(""));
    private static final String HTTPS_PORT_KEY = decodeString(decodeChars(""));
    private static final String KEY_ALIAS_KEY = decodeString(decodeChars(""));
    private static final String EXCLUDED_CIPHERS_KEY = decodeString(decodeChars(""));
    private static final String DOMAIN_KEY = decodeString(decodeChars(""));
    private static final String DOMAIN_VISIBLE_KEY = decodeString(decodeChars(""));
    private static final String CLIENT_CERTIFICATE_REQUIRED_KEY = decodeString(decodeChars(""));
    private static final String HTTP_REDIRECTION_KEY = decodeString(decodeChars(""));
    private static final String LOST_PASSWORD_ENABLED_KEY = decodeString(decodeChars(""));
    /**
     * Ports used when the stored properties lack the matching port key: 80 for HTTP and 443 for
     * HTTPS.
     */
    private static final int DEFAULT_HTTP_PORT = 80;
    private static final int DEFAULT_HTTPS_PORT = 443;
    /**
     * Host used by properties2Config for both the HTTP and the HTTPS address when their keys are
     * absent.
     */
    private static final String DEFAULT_HOST = decodeString(decodeChars(""));

    /**
     * All input, output and permission answers come from this file; the constructor rejects null
     * through Assert.notNull.
     */
    private final DataFile<Properties> base;

    public WebConfigurationFile(DataFile<Properties> base) {
        Assert.notNull(base);
        this.base = base;
    }

    /**
     * Wraps the source in a PropertiesFile, so the entries are serialized in that class's
     * properties format.
     */
    public WebConfigurationFile(DataSource source) {
        this(new PropertiesFile(source));
    }

    public boolean writeAllowed() {
        return base.writeAllowed();
    }

    public boolean readAllowed() {
        return base.readAllowed();
    }

    /**
     * Conversion runs before base.write, so a null configuration fails with a NullPointerException
     * in config2Properties before anything reaches the base file.
     */
    public void write(WebConfiguration webConfiguration) throws IOException {
        base.write(config2Properties(webConfiguration));
    }

    /**
     * An IOException from the base read propagates unchanged. Otherwise every field of the result
     * is filled, either from the file or from a default in properties2Config.
     */
    public WebConfiguration read() throws IOException {
        return properties2Config(base.read());
    }

    @Override
    public String toString() {
        // Puts the base file's own string form between a fixed prefix and a closing brace, so the
        // description shows which storage is wrapped.
        return toStringPrefix + base + '}';
    }

    /**
     * Builds a new DataProperties on each call. Three flags are written with setBoolean and the
     * rest with setProperty, and properties2Config reads the client-certificate flag with
     * getBoolean. The accessor used for a key should therefore stay matched between the two
     * methods.
     */
    private DataProperties config2Properties(WebConfiguration config) {
        DataProperties properties = new DataProperties();
        properties.setProperty(HTTP_ENABLED_KEY, config.getHttpEnabled());
        properties.setProperty(HTTP_HOST_KEY, config.getHttpAddress());
        properties.setProperty(HTTP_PORT_KEY, config.getHttpPort());
        properties.setProperty(HTTPS_ENABLED_KEY, config.getHttpsEnabled());
        properties.setProperty(HTTPS_HOST_KEY, config.getHttpsAddress());
        properties.setProperty(HTTPS_PORT_KEY, config.getHttpsPort());
        properties.setProperty(KEY_ALIAS_KEY, config.getKeyAlias());

        // The cipher array is joined with the same separator that getExcludedCiphers later splits
        // on, so the two calls must change together for values to survive a round trip.
        String excludedCiphers = StringTools.combine("", config.getExcludedCiphers());
        properties.setProperty(EXCLUDED_CIPHERS_KEY, excludedCiphers);
        properties.setBoolean(LOST_PASSWORD_ENABLED_KEY, config.getLostPasswordEnabled());
        properties.setProperty(HTTP_REDIRECTION_KEY, config.getRedirectHttp());
        properties.setBoolean(DOMAIN_VISIBLE_KEY, config.getDomainVisible());
        properties.setProperty(DOMAIN_KEY, config.getDefaultDomain());
        properties.setBoolean(CLIENT_CERTIFICATE_REQUIRED_KEY, config.isClientCertificateRequired());
        return properties;
    }

    /**
     * Arguments follow the WebConfiguration constructor's order. The defaults are: HTTP and HTTPS
     * disabled, lost password enabled, redirection off, domain visible, no client certificate
     * required, and empty alias and domain. For example, a file holding only the HTTPS port key
     * gives HTTPS disabled on that port and HTTP disabled on port 80, with DEFAULT_HOST for both
     * hosts.
     */
    private WebConfiguration properties2Config(Properties properties) {
        DataProperties dataProperties = new DataProperties(properties);
        return new WebConfiguration(dataProperties.getProperty(HTTP_ENABLED_KEY, false),
                                    dataProperties.getProperty(HTTP_HOST_KEY, DEFAULT_HOST),
                                    dataProperties.getProperty(HTTP_PORT_KEY, DEFAULT_HTTP_PORT),
                                    dataProperties.getProperty(HTTPS_ENABLED_KEY, false),
                                    dataProperties.getProperty(HTTPS_HOST_KEY, DEFAULT_HOST),
                                    dataProperties.getProperty(HTTPS_PORT_KEY, DEFAULT_HTTPS_PORT),
                                    dataProperties.getProperty(KEY_ALIAS_KEY, ""),
                                    getExcludedCiphers(dataProperties),
                                    dataProperties.getProperty(LOST_PASSWORD_ENABLED_KEY, true),
                                    dataProperties.getProperty(HTTP_REDIRECTION_KEY, false),
                                    dataProperties.getProperty(DOMAIN_VISIBLE_KEY, true),
                                    dataProperties.getProperty(DOMAIN_KEY, ""),
                                    dataProperties.getBoolean(CLIENT_CERTIFICATE_REQUIRED_KEY, false));
    }

    /**
     * A missing cipher key reads as an empty string, which is still passed to StringTools.split.
     */
    private String[] getExcludedCiphers(DataProperties properties) {
        String cipherList = properties.getProperty(EXCLUDED_CIPHERS_KEY, "");
        return StringTools.split(cipherList, "", false);
    }

    private static final String toStringPrefix = decodeString(decodeChars(""));

    // First step of the string deobfuscation: single characters get an extra XOR.
    private static char[] decodeChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x52;
        }
        return chars;
    }

    // Second step of the string deobfuscation: XOR with a repeating five-value key.
    private static String decodeString(char[] encoded) {
        for (int i = 0, len = encoded.length;
             i < len; i++) {
            switch (i % 5) {
                case 0:
                    encoded[i] ^= 0x1D;
                    break;
                case 1:
                    encoded[i] ^= 0x4B;
                    break;
                case 2:
                    encoded[i] ^= 0x40;
                    break;
                case 3:
                    encoded[i] ^= 0x41;
                    break;
                default:
                    encoded[i] ^= 0x52;
            }
        }
        // Interning returns the pooled instance, so equal decoded strings share one object. The
        // array is changed in place, but it comes from toCharArray, so the caller's String is
        // never altered.
        return new String(encoded).intern();
    }
}
