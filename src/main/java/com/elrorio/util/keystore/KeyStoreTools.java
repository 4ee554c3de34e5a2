package com.elrorio.util.keystore;

import com.elrorio.util.StringTools;
import java.security.KeyStore;

/**
 * Key store helpers.
 */
public final class KeyStoreTools {

    private KeyStoreTools() {
    }

    public static KeyStore create(String type, String provider) throws OperationException {
        return create(type, "", provider);
    }

    /**
     * @param provider the provider's name; the default one if null or empty
     * @return an empty key store of the type
     * @throws OperationException if there is no such type or provider
     */
    public static KeyStore create(String type, String password, String provider) throws OperationException {
        try {
            KeyStore keyStore = StringTools.isValidString(provider)
                ? KeyStore.getInstance(type, provider) : KeyStore.getInstance(type);
            keyStore.load(null, password != null ? password.toCharArray() : null);
            return keyStore;
        } catch (Exception e) {
            throw new OperationException(e);
        }
    }

    /** Thrown when a key store operation fails. */
    public static class OperationException extends Exception {

        public OperationException(Throwable cause) {
            super(cause);
        }

    }

}
