package com.elrorio.inet.ftp2;

import com.elrorio.inet.ftpcore.ClientException;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Defines a configurable SSL context: protocol, key / trust manager factory
 * algorithm, key store type and the providers used for each of them.
 */
public class SslConfig {

    protected static final String defaultProtocol;
    protected static final String defaultFactoryAlgorithm;
    protected static final String defaultManagerAlgorithm;
    protected static final String defaultKeyStoreType;

    protected String protocol;
    protected String factoryAlgorithm;
    protected String keyStoreProvider = null;
    protected String sslProvider = null;
    protected String factoryProvider = null;
    protected String keyStoreType = defaultKeyStoreType;
    protected KeyManager[] keyManagers = null;
    protected TrustManager[] trustManagers = null;

    private static final String[] messages;

    static {
        String[] strings = new String[2];
        defaultProtocol = decodeString(decodeChars(""));
        defaultManagerAlgorithm = decodeString(decodeChars(""));
        defaultFactoryAlgorithm = decodeString(decodeChars(""));
        defaultKeyStoreType = decodeString(decodeChars(""));
        strings[0] = decodeString(decodeChars(""));
        strings[1] = decodeString(decodeChars(""));
        messages = strings;
    }

    // trust managers which accept every certificate
    protected static TrustManager[] createTrustAllManagers() {
        return new TrustManager[] { new TrustAllManager() };
    }

    /**
     * Constructs this SslConfig with specified SSL protocol, factory algorithm
     * and security provider name
     * @param protocol the SSL protocol
     * @param factoryAlgorithm the key/ trust manager factory algorithm
     * @param sslProvider the security provider name
     */
    public SslConfig(String protocol, String factoryAlgorithm, String sslProvider) {
        Assert.notNull(protocol);
        Assert.notNull(factoryAlgorithm);

        this.protocol = protocol;
        this.factoryAlgorithm = factoryAlgorithm;
        this.sslProvider = sslProvider;
    }

    /**
     * Constructs this SslConfig with default SSL protocol / factory algorithm
     * and no SSL provider
     */
    public SslConfig() {
        this(defaultProtocol, defaultFactoryAlgorithm, null);
    }

    /**
     * Returns the engine protocol in use
     * @return the current SSL protocol
     */
    public String getProtocol() {
        return protocol;
    }

    /**
     * Sets the engine protocol to use
     * @param protocol the SSL protocol to use
     */
    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    /**
     * Returns the engine factory algorithm in use
     * @return the current SSL factory algorithm
     */
    public String getFactoryAlgorithm() {
        return factoryAlgorithm;
    }

    /**
     * Sets the engine factory algorithm to use
     * @param factoryAlgorithm the SSL factory algorithm to use
     */
    public void setFactoryAlgorithm(String factoryAlgorithm) {
        this.factoryAlgorithm = factoryAlgorithm;
    }

    /**
     * Returns the type of key stores used by the factories
     * @return the key store type
     */
    public String getKeyStoreType() {
        return keyStoreType;
    }

    /**
     * Sets the type of key stores used to instantiate key / trust managers.
     * The type is checked against the service's registered providers.  (An invalid key
     * store type will cause this setter's execution to fail and an exception to be thrown.)
     * @param type the type of key stores to use
     */
    public void setKeyStoreType(String type) {
        Assert.notNull(type);

        try {

            if (StringTools.isValidString(keyStoreProvider))
                KeyStore.getInstance(type, keyStoreProvider);
            else KeyStore.getInstance(type);

            keyStoreType = type;
        }
        catch (Exception ex) {
            throw new IllegalArgumentException(messages[1] + type);
        }
    }

    /**
     * Loads the key managers used by the key manager factory using the specified
     * key store file and its password.
     * @param path the file path of the certificate / key file
     * @param keyPassword the password to the key file
     * @throws ClientException if an error occurs
     */
    public void loadKeyManagers(String path, String keyPassword) throws ClientException {
        Assert.notNull(path);
        Assert.isTrue(path.length() > 0, messages[0]);
        Assert.notNull(keyPassword);

        try {
            KeyStore ks;
            if (StringTools.isValidString(keyStoreProvider))
                ks = KeyStore.getInstance(keyStoreType, keyStoreProvider);
            else ks = KeyStore.getInstance(keyStoreType);

            KeyManagerFactory fact;
            if (StringTools.isValidString(factoryProvider))
                fact = KeyManagerFactory.getInstance(factoryAlgorithm, factoryProvider);
            else fact = KeyManagerFactory.getInstance(factoryAlgorithm);

            ks.load(new FileInputStream(path), keyPassword.toCharArray());
            fact.init(ks, keyPassword.toCharArray());
            keyManagers = fact.getKeyManagers();
        }
        catch (Exception ex) {
            throw new ClientException(ex.getMessage(), ex);
        }
    }

    /**
     * Initializes this SSL configuration's key managers with the key store instance
     * provided by invoking the key manager factory's <code>init(KeyStore, char[])</code>
     * method.  This setup action requires a valid key store object to be passed in,
     * containing the required private keys and certificates.
     * @param ks the key store instance to use to initialize this SSL configuration's key
     * managers
     * @param password the password used to protect the private key
     * @throws ClientException if an error occurs
     */
    public void initKeyManagers(KeyStore ks, String password) throws ClientException {

        try {
            KeyManagerFactory fact;
            if (StringTools.isValidString(factoryProvider))
                fact = KeyManagerFactory.getInstance(factoryAlgorithm, factoryProvider);
            else fact = KeyManagerFactory.getInstance(factoryAlgorithm);

            fact.init(ks, password.toCharArray());
            keyManagers = fact.getKeyManagers();
        }
        catch (Exception ex) {
            throw new ClientException(ex.getMessage(), ex);
        }
    }

    /**
     * Loads the trust managers used by the trust manager factory using the specified
     * key store file and its password.
     * @param path the file path of the certificate / key file
     * @param keyPassword the password to the key file
     * @throws ClientException if an error occurs
     */
    public void loadTrustManagers(String path, String keyPassword) throws ClientException {
        Assert.notNull(path);
        Assert.isTrue(path.length() > 0, messages[0]);
        Assert.notNull(keyPassword);

        try {
            KeyStore ks;
            if (StringTools.isValidString(keyStoreProvider))
                ks = KeyStore.getInstance(keyStoreType, keyStoreProvider);
            else ks = KeyStore.getInstance(keyStoreType);

            TrustManagerFactory fact;
            if (StringTools.isValidString(factoryProvider))
                fact = TrustManagerFactory.getInstance(factoryAlgorithm, factoryProvider);
            else fact = TrustManagerFactory.getInstance(factoryAlgorithm);

            ks.load(new FileInputStream(path), keyPassword.toCharArray());
            fact.init(ks);
            trustManagers = fact.getTrustManagers();
        }
        catch (Exception ex) {
            throw new ClientException(ex.getMessage(), ex);
        }
    }

    /**
     * Initializes this SSL configuration's trust managers with the key store instance provided
     * by invoking the trust manager factory's <code>init(KeyStore)</code> method.  This setup
     * action allows a valid key store object to be passed in, containing the required trusted
     * certificates.
     * @param ks the key store instance to use to initialize this SSL configuration's
     * trust managers
     * @throws ClientException if an error occurs
     */
    public void initTrustManagers(KeyStore ks) throws ClientException {

        try {
            TrustManagerFactory fact;
            if (StringTools.isValidString(factoryProvider))
                fact = TrustManagerFactory.getInstance(factoryAlgorithm, factoryProvider);
            else fact = TrustManagerFactory.getInstance(factoryAlgorithm);

            fact.init(ks);
            trustManagers = fact.getTrustManagers();
        }
        catch (Exception ex) {
            throw new ClientException(ex.getMessage(), ex);
        }
    }

    /**
     * Creates a new SSL context based on the current managers
     * @return the new SSL context using the current key / trust managers and settings
     * @throws ClientException if an error occurs
     */
    public SSLContext createContext() throws ClientException {

        try {
            SSLContext ctx;
            if (StringTools.isValidString(sslProvider))
                ctx = SSLContext.getInstance(protocol, sslProvider);
            else ctx = SSLContext.getInstance(protocol);

            ctx.init (keyManagers, trustManagers, new SecureRandom());
            return ctx;
        }
        catch (Exception ex) {
            throw new ClientException(ex.getMessage(), ex);
        }
    }

    /**
     * Returns the key / trust manager factory provider to use
     * @return the key / trust manager factory provider to use
     */
    public String getFactoryProvider() {
        return factoryProvider;
    }

    /**
     * Sets the key / trust manager factory provider to use
     * @param factoryProvider the key / trust manager factory provider to use
     */
    public void setFactoryProvider(String factoryProvider) {
        this.factoryProvider = factoryProvider;
    }

    /**
     * Returns the key store provider to use
     * @return the key store provider to use
     */
    public String getKeyStoreProvider() {
        return keyStoreProvider;
    }

    /**
     * Sets the key store provider to use
     * @param keyStoreFactory the key store provider to use
     */
    public void setKeyStoreProvider(String keyStoreFactory) {
        this.keyStoreProvider = keyStoreFactory;
    }

    /**
     * Returns the SSL provider to use
     * @return the SSL provider to use
     */
    public String getSslProvider() {
        return sslProvider;
    }

    /**
     * Sets the SSL provider to use
     * @param sslProvider the SSL provider to use
     */
    public void setSslProvider(String sslProvider) {
        this.sslProvider = sslProvider;
    }

    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 21;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 116;
                    break;
                case 1:
                    chars[i] ^= 114;
                    break;
                case 2:
                    chars[i] ^= 102;
                    break;
                case 3:
                    chars[i] ^= 77;
                    break;
                default:
                    chars[i] ^= 21;
            }
        }
        return new String(chars).intern();
    }
}
