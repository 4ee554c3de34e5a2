/*
 * Static helpers that build SSLContexts, either from a ready key store or from a private key with
 * its certificates, using the algorithm and provider choices in an SSLParameters. The key-based
 * createContext first packs the key and certificates into a new key store under an empty password.
 * It then calls the key-store overload, which sets up key managers, picks trust managers and
 * initializes the context. The process-wide DEFAULT_PARAMETERS can be replaced from a properties
 * file through initDefaultParameters.
 */
package com.elrorio.util.net.ssl;

import com.elrorio.util.keystore.KeyStoreTools;
import com.elrorio.util.serialization.FileSource;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SSLContextTools {

    private static final int codes[] = {110, 50, 121, 6, 122};

    /**
     * Public and mutable: initDefaultParameters reassigns it, so readers get whatever value was
     * set last.
     */
    public static SSLParameters DEFAULT_PARAMETERS = new SSLParameters();

    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
    };

    public static void initDefaultParameters(String path) {
        try {
            SSLParametersFile file = new SSLParametersFile(new FileSource(path));
            // If the file is not readable, the defaults stay as they were. A read or parse failure
            // is only logged as a warning and also leaves them unchanged.
            if (file.readAllowed())
                DEFAULT_PARAMETERS = file.read();
        } catch (Exception e) {
            Logger.getLogger(strings[2]).log(Level.WARNING, strings[1], e);
        }
    }

    public static SSLContext createContext(
            String protocol,
            PrivateKey key, Certificate[] certs,
            Certificate[] chain,
            SSLParameters parameters,
            boolean trustAll) throws SSLContextTools$CreationException {
        try {
            String alias = strings[0];
            // createKeyStore stores the key under an empty password, so the same empty password
            // has to be used here to unlock it.
            String password = "";
            KeyStore keyStore = createKeyStore(alias, key, certs, chain, parameters.getKeystoreProvider());
            return createContext(protocol, keyStore, password, parameters, trustAll);
        } catch (SSLContextTools$CreationException e) {
            throw e;
        } catch (Exception e) {
            throw new SSLContextTools$CreationException(e);
        }
    }

    public static SSLContext createContext(String protocol, KeyStore keyStore, String password, SSLParameters parameters, boolean trustAll) throws SSLContextTools$CreationException {
        try {
            KeyManagerFactory keyManagerFactory = parameters.getKeyManagerFactory();
            // The password must match the one the key entries were stored under; otherwise init
            // fails and the error is wrapped as a CreationException.
            keyManagerFactory.init(keyStore, password.toCharArray());
            KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();

            // With trustAll set, the shared accept-anything managers are used. Otherwise trust
            // comes from the certificates in the same key store that holds the keys.
            TrustManager[] trustManagers = TRUST_ALL_MANAGERS;
            if (!trustAll) {
                TrustManagerFactory trustManagerFactory = parameters.getTrustManagerFactory();
                trustManagerFactory.init(keyStore);
                trustManagers = trustManagerFactory.getTrustManagers();
            }

            SSLContext context = parameters.getContext(protocol);
            context.init(keyManagers, trustManagers, new SecureRandom());
            return context;
        } catch (Exception e) {
            throw new SSLContextTools$CreationException(e);
        }
    }

    /**
     * Set when the class loads, so it is in place before any outside call to a static method of
     * this class. One manager instance is shared by every context built with trustAll.
     */
    private static final TrustManager[] TRUST_ALL_MANAGERS =
            new TrustManager[]{new SSLContextTools$NullTrustManager()};

    private static KeyStore createKeyStore(String alias, PrivateKey key, Certificate[] certs, Certificate[] chain, String provider) throws Exception {
        KeyStore keyStore = KeyStoreTools.create(strings[3], "", provider);
        char[] keyPassword = "".toCharArray();
        // certs becomes the chain stored with the key entry. Each chain element is added as a
        // separate certificate entry named by its index: "0", "1", and so on. A null chain adds no
        // entries.
        keyStore.setKeyEntry(alias, key, keyPassword, certs);
        for (int i = 0; chain != null && i < chain.length; i++)
            keyStore.setCertificateEntry(Integer.toString(i), chain[i]);

        return keyStore;
    }

    private static char[] decodeChars(String str) {
        char chars[] = str.toCharArray();
        // Only a one-character input gets this extra XOR with 0x7a.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x7a);
        }
        return chars;
    }

    private static String decodeString(char chars[]) {
        char dst[] = chars;
        int count = dst.length;

        // The array is XORed in place with codes, cycling by index modulo 5, and the result is
        // interned.
        for (int i = 0; i < count; i++) {
            dst[i] = (char) (dst[i] ^ codes[i % codes.length]);
        }

        return new String(dst).intern();
    }

}
