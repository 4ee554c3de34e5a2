/*
 * Loads a certificate chain from a keystore file. The settings (type, optional provider, file,
 * password and alias) live in synchronized fields, and the constructors start with an empty
 * password that setPassword can replace. getCertificateChain reads the whole keystore through
 * KeyStoreFile with a JCEKeyStoreReader, picks an alias and returns KeyStore.getCertificateChain
 * for it. Any exception is rethrown as an IOException.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.keystore.files.KeyStoreFile;
import com.elrorio.util.keystore.files.jce.JCEKeyStoreReader;
import com.elrorio.util.serialization.FileSource;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.util.Enumeration;

public class JCECertificateChainFile implements CertificateChainImporter {

    private String type;
    private String provider;
    private File file;
    private char[] password;
    private String alias;

    public JCECertificateChainFile(String type, String provider, File file, String alias) {
        setType(type);
        setProvider(provider);
        setFile(file);
        setPassword(new char[0]);
        setAlias(alias);
    }

    public JCECertificateChainFile(String type, File file, String alias) {
        this(type, null, file, alias);
    }

    public synchronized String getType() {return type;}

    public synchronized void setType(String type) {
        // The type must pass Assert.isValidString; the provider and alias may be null.
        Assert.isValidString(type);
        this.type = type;
    }

    public synchronized String getProvider() {return provider;}

    public synchronized void setProvider(String provider) {
        this.provider = provider;
    }

    public synchronized File getFile() {return file;}

    public synchronized void setFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it change the password used
     * on the next read.
     */
    public synchronized char[] getPassword() {return password;}

    public synchronized void setPassword(char[] password) {
        Assert.notNull(password);
        this.password = password;
    }

    public synchronized String getAlias() {return alias;}

    public synchronized void setAlias(String alias) {
        this.alias = alias;
    }

    public synchronized Certificate[] getCertificateChain() throws IOException {
        try {
            KeyStore keyStore = new KeyStoreFile(
                    new FileSource(file), new String(password), new JCEKeyStoreReader(type, provider)).read();
            return keyStore.getCertificateChain(getAlias(keyStore));
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    private String getAlias(KeyStore keyStore) throws KeyStoreException {
        // A valid configured alias always wins. Otherwise the method takes the first key entry in
        // the keystore's alias enumeration, and returns null when there is none.
        if (StringTools.isValidString(alias)) return alias;
        Enumeration enumeration = keyStore.aliases();
        while(enumeration.hasMoreElements()) {
            String value = (String) enumeration.nextElement();
            if (keyStore.isKeyEntry(value)) return value;
        }
        return null;
    }
}
