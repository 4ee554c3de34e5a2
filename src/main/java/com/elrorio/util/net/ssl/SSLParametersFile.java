/*
 * Maps SSLParameters to and from a properties-backed DataFile. Storage and the read and write
 * permissions are delegated to a PropertiesFile built over the given source. Writing always stores
 * the provider and algorithm, and stores the key store provider only when it is set. Reading fills
 * each missing key from the current SSLParameters defaults. The three property key names are
 * assigned in the static block at the end of the class.
 */
package com.elrorio.util.net.ssl;

import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.PropertiesFile;

import java.io.IOException;
import java.util.Properties;

public class SSLParametersFile implements DataFile<SSLParameters> {

    private static final int codes[] = {20, 102, 72, 109, 16};

    private static final String PROVIDER;
    private static final String ALGORITHM;
    private static final String KEYSTORE_PROVIDER;

    private final DataFile<Properties> base;

    private static final String prefix = decodeString(decodeChars(""));

    public SSLParametersFile(DataSource source) {
        this.base = new PropertiesFile(source);
    }

    public boolean writeAllowed() {
        return base.writeAllowed();
    }

    public boolean readAllowed() {
        return base.readAllowed();
    }

    public void write(SSLParameters value) throws IOException {
        Properties properties = new Properties();
        properties.setProperty(PROVIDER, value.getProvider());
        properties.setProperty(ALGORITHM, value.getAlgorithm());
        // Properties rejects null values; a missing entry reads back as the default
        if (value.getKeystoreProvider() != null) {
            properties.setProperty(KEYSTORE_PROVIDER, value.getKeystoreProvider());
        }
        base.write(properties);
    }

    public SSLParameters read() throws IOException {
        // Missing keys fall back to the defaults as they are when this call runs. A file written
        // without a key store provider therefore reads back with the current default, which is
        // null unless it has been changed.
        Properties properties = base.read();
        String algorithm = properties.getProperty(ALGORITHM, SSLParameters.DEFAULT_ALGORITHM);
        String provider = properties.getProperty(PROVIDER, SSLParameters.DEFAULT_PROVIDER);
        String keystoreProvider = properties.getProperty(KEYSTORE_PROVIDER, SSLParameters.DEFAULT_KEYSTORE_PROVIDER);
        // Values taken from the file go through the SSLParameters constructor, so its checks on
        // algorithm and provider apply here too.
        return new SSLParameters(algorithm, provider, keystoreProvider);
    }

    @Override
    public String toString() {
        // Shows the prefix, then the wrapped PropertiesFile's own string, then a closing brace.
        return prefix + base + '}';
    }

    private static char[] decodeChars(String str) {
        char chars[] = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x10);
        }
        return chars;
    }

    private static String decodeString(char chars[]) {
        char dst[] = chars;
        int count = dst.length;
    
        for (int i = 0; i < count; i++) {
            dst[i] = (char) (dst[i] ^ codes[i % codes.length]);
        }
    
        return new String(dst).intern();
    }

    static {
        // The key names are assigned here when the class initializes; read and write then use them
        // as property names.
        KEYSTORE_PROVIDER = decodeString(decodeChars(""));
        ALGORITHM = decodeString(decodeChars(""));
        PROVIDER = decodeString(decodeChars(""));

    }
}
