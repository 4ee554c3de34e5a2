/*
 * Builds an SSLContext on demand from a key store and SSL parameters, each loaded from its own
 * DataFile. The constructor checks the arguments and keeps them. Each create call reads both files
 * again and passes the results to SSLContextTools, so changes to the files show up in the next
 * context built. Any failure while reading or building is wrapped in a CreationException.
 */
package com.elrorio.util.net.ssl;

import com.elrorio.util.Assert;
import com.elrorio.util.serialization.DataFile;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;

public class KeystoreSSLContextFactory implements SSLContextFactory {

    private final String protocol;
    private final DataFile<KeyStore> file;
    private final String keyPassword;
    private final DataFile<SSLParameters> parametersFile;
    private final boolean trustAllMode;

    public KeystoreSSLContextFactory(String protocol, DataFile<KeyStore> file, String keyPassword, DataFile<SSLParameters> parametersFile, boolean trustAllMode) {
        Assert.isValidString(protocol);
        this.protocol = protocol;
        Assert.notNull(file);
        this.file = file;
        Assert.notNull(keyPassword);
        this.keyPassword = keyPassword;
        Assert.notNull(parametersFile);
        this.parametersFile = parametersFile;
        this.trustAllMode = trustAllMode;
    }

    public SSLContext create() throws SSLContextFactory$CreationException {
        try {
            KeyStore store = file.read();
            SSLParameters parameters = parametersFile.read();
            return SSLContextTools.createContext(protocol, store, keyPassword, parameters, trustAllMode);
        } catch (Exception e) {
            throw new SSLContextFactory$CreationException(e);
        }
    }

}
