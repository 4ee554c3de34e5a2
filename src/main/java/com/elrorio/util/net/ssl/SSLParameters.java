/*
 * Holds the algorithm and provider used to obtain key manager factories, trust manager factories
 * and SSL contexts, plus an optional key store provider. The no-argument constructor copies the
 * public static defaults as they are at that moment. Because those defaults are mutable, changing
 * them affects only objects built afterwards. Each factory getter asks the JCA for a new instance
 * on every call.
 */
package com.elrorio.util.net.ssl;

import com.elrorio.util.Assert;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SSLParameters {

    private static final int codes[] = {29, 63, 38, 66, 44};

    public static String DEFAULT_ALGORITHM = decodeString(decodeChars(""));
    public static String DEFAULT_PROVIDER = decodeString(decodeChars(""));
    public static String DEFAULT_KEYSTORE_PROVIDER = null;

    private static final String[] labels = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
    };

    private String algorithm;
    private String provider;
    private String keystoreProvider;

    /**
     * Algorithm and provider must pass Assert.isValidString. keystoreProvider may be null, which
     * is also its default.
     */
    public SSLParameters(String algorithm, String provider, String keystoreProvider) {
        Assert.isValidString(provider);
        this.provider = provider;
        Assert.isValidString(algorithm);
        this.algorithm = algorithm;
        this.keystoreProvider = keystoreProvider;
    }

    public SSLParameters() {
        this(DEFAULT_ALGORITHM, DEFAULT_PROVIDER, DEFAULT_KEYSTORE_PROVIDER);
    }

    public String getProvider() {
        return provider;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getKeystoreProvider() {
        return keystoreProvider;
    }

    /**
     * The same algorithm name is used for both the key manager factory and the trust manager
     * factory.
     */
    public KeyManagerFactory getKeyManagerFactory() throws Exception {
        return KeyManagerFactory.getInstance(algorithm, provider);
    }

    public TrustManagerFactory getTrustManagerFactory() throws Exception {
        return TrustManagerFactory.getInstance(algorithm, provider);
    }

    /**
     * The protocol comes from the caller; these parameters fix only the provider.
     */
    public SSLContext getContext(String protocol) throws Exception {
        return SSLContext.getInstance(protocol, provider);
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes and the string ends with a brace; a null key
        // store provider prints as null.
        return labels[0] + algorithm + '\'' + labels[1] + provider + '\'' + labels[2] + keystoreProvider + '\''
                + '}';
    }

    private static char[] decodeChars(String str) {
        char chars[] = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x2c);
        }
        return chars;
    }

    /**
     * The array is XORed in place with codes, cycling by index modulo 5, and the result is
     * interned.
     */
    private static String decodeString(char chars[]) {
        char dst[] = chars;
        int count = dst.length;

        for (int i = 0; i < count; i++) {
            dst[i] = (char) (dst[i] ^ codes[i % codes.length]);
        }

        return new String(dst).intern();
    }

}
