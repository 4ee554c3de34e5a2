package com.elrorio.util.keystore;

import com.elrorio.util.StringTools;
import java.security.KeyStore;
import java.security.KeyStoreException;

/**
 * Key store helpers.
 */
public final class KeyStoreTools {

    private KeyStoreTools() {
    }

    public static KeyStore create(String type, String provider) throws KeyStoreException {
        return create(type, "", provider);
    }

    /**
     * @param provider the provider's name; the default one if null or empty
     * @return an empty key store of the type
     */
    public static KeyStore create(String type, String password, String provider) throws KeyStoreException {
        KeyStore keyStore;
        try {
            keyStore = StringTools.isValidString(provider) ? KeyStore.getInstance(type, provider) : KeyStore.getInstance(type);
            keyStore.load(null, password != null ? password.toCharArray() : null);
        } catch (KeyStoreException e) {
            throw e;
        } catch (Exception e) {
            throw new KeyStoreException(e);
        }
        return keyStore;
    }

}
