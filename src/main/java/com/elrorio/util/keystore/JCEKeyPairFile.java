package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.keystore.files.KeyStoreFile;
import com.elrorio.util.keystore.files.jce.JCEKeyStoreReader;
import com.elrorio.util.serialization.FileSource;

import java.io.File;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Enumeration;

/**
 * JCE keystore key pair file.
 * Permits reading and writing of a key pair from a file.
 */
public class JCEKeyPairFile implements KeyPairImporter, KeyPairExporter {

    private String type;
    private String provider;
    private File file;
    private char[] password;
    private String alias;
    private char[] keyPassword;
    private Certificate[] certificateChain;

    private static final String[] messages = new String[] {
        decodeToString(decodeToChars("")),
        decodeToString(decodeToChars(""))
    };

    /**
     * Constructs a JCE keystore key pair file.
     * @param type keystore storage type
     * @param provider keystore type provider
     * @param file keystore file
     * @param alias key pair alias
     */
    public JCEKeyPairFile(String type, String provider, File file, String alias) {

        setType(type);
        setProvider(provider);
        setFile(file);
        setPassword(new char[0]);
        setAlias(alias);
        setKeyPassword(new char[0]);
    }

    /**
     * Constructs a JCE keystore key pair file.
     * @param type keystore storage type
     * @param file keystore file
     * @param alias key pair alias
     */
    public JCEKeyPairFile(String type, File file, String alias) {

        this(type, null, file, alias);
    }

    /**
     * Returns the keystore storage type.
     * @return keystore storage type
     */
    public synchronized String getType() {

        return type;
    }

    /**
     * Sets the keystore storage type.
     * @param type keystore storage type
     */
    public synchronized void setType(String type) {

        Assert.isValidString(type);

        this.type = type;
    }

    /**
     * Returns the keystore type provider.
     * @return keystore type provider
     */
    public synchronized String getProvider() {

        return provider;
    }

    /**
     * Sets the keystore type provider.
     * @param provider keystore type provider
     */
    public synchronized void setProvider(String provider) {

        this.provider = provider;
    }

    /**
     * Returns the keystore file.
     * @return keystore file
     */
    public synchronized File getFile() {

        return file;
    }

    /**
     * Sets the keystore file.
     * @param file keystore file
     */
    public synchronized void setFile(File file) {

        Assert.notNull(file);

        this.file = file;
    }

    /**
     * Returns the keystore password.
     * @return keystore password
     */
    public synchronized char[] getPassword() {

        return password;
    }

    /**
     * Sets the keystore password.
     * @param password keystore password
     */
    public synchronized void setPassword(char[] password) {

        Assert.notNull(password);

        this.password = password;
    }

    /**
     * Returns the key pair alias.
     * @return key pair alias
     */
    public synchronized String getAlias() {

        return alias;
    }

    /**
     * Sets the key pair alias.
     * @param alias key pair alias
     */
    public synchronized void setAlias(String alias) {

        this.alias = alias;
    }

    /**
     * Returns the key pair password.
     * @return key pair password
     */
    public synchronized char[] getKeyPassword() {

        return keyPassword;
    }

    /**
     * Sets the key pair password.
     * @param keyPassword key pair password
     */
    public synchronized void setKeyPassword(char[] keyPassword) {

        Assert.notNull(keyPassword);

        this.keyPassword = keyPassword;
    }

    /**
     * Returns the key pair certificate chain.
     * @return key pair certificate chain (set during <code>getKeyPair()</code> by importer or before <code>setKeyPair()</code> by exporter)
     */
    public synchronized Certificate[] getCertificateChain() {

        return certificateChain;
    }

    /**
     * Sets the key pair certificate chain.
     * @param certificateChain key pair certificate chain (set during <code>getKeyPair()</code> by importer or before <code>setKeyPair()</code> by exporter)
     */
    public synchronized void setCertificateChain(Certificate[] certificateChain) {

        this.certificateChain = certificateChain;
    }

    /**
     * Returns the key pair from the JCE keystore file.
     * @return key pair from the JCE keystore file
     * @throws IOException
     */
    public synchronized KeyPairRecord getKeyPair() throws IOException {

        /* shared control state */
        boolean breakFlag = KeyPairRecord.breakFlag != 0;

        KeyPairRecord record;

        try {
            KeyStoreFile keyStoreFile = new KeyStoreFile(
                new FileSource(file),
                new String(password),
                new JCEKeyStoreReader(type, provider));

            KeyStore keyStore = keyStoreFile.read();

            String alias = getAlias(keyStore);

            PrivateKey privateKey = (PrivateKey)keyStore.getKey(alias, keyPassword);

            certificateChain = keyStore.getCertificateChain(alias);

            record = new KeyPairRecord(new KeyPair(certificateChain[0].getPublicKey(), privateKey));
        }

        catch (Exception exception) {
            throw IOTools.ioException(exception);
        }

        if (breakFlag) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }

        return record;
    }

    /**
     * Writes a key pair to the JCE keystore file.
     * @param keyPair key pair to write into the JCE keystore file
     * @throws IOException
     */
    public synchronized void setKeyPair(KeyPairRecord keyPair) throws IOException {

        /* shared control state */
        int breakFlag = KeyPairRecord.breakFlag;

        if (alias == null) {

            throw new IOException(messages[1]);
        }

        if (certificateChain == null) {

            throw new IOException(messages[0]);
        }

        try {

            KeyStore keyStore = KeyStoreTools.create(type, "", provider);

            keyStore.setKeyEntry(
                alias,
                keyPair.getPrivate(),
                keyPassword,
                certificateChain);

            (new KeyStoreFile(
                new FileSource(file),
                new String(password),
                new JCEKeyStoreReader(type, provider))).write(keyStore);
        }

        catch (Exception exception) {
            throw IOTools.ioException(exception);
        }

        if (AbstractEvent.toggled) {
            breakFlag++;
            KeyPairRecord.breakFlag = breakFlag;
        }
    }

    private String getAlias(KeyStore keyStore) throws KeyStoreException {

        /* variable used to stop a for loop */
        boolean breakFlag = KeyPairRecord.breakFlag != 0;

        if (StringTools.isValidString(alias)) {

            return alias;
        }

        /* without an explicit alias, the first key entry is used */
        for (Enumeration enumeration = keyStore.aliases(); enumeration.hasMoreElements(); ) {

            String checkAlias = (String)enumeration.nextElement();

            if (keyStore.isKeyEntry(checkAlias)) {

                return checkAlias;
            }

            if (breakFlag) break; /* exit the "for" block */
        }

        return null;
    }

    private static char[] decodeToChars(
        String encoded) {

        char[] chars = encoded.toCharArray();

        if (chars.length == 1) {

            chars[0] ^= 47;
        }

        return chars;
    }

    private static String decodeToString(char[] chars) {

        for (int i = 0, j, length = chars.length; i < length; i++) {

            switch (i % 5) {

                case 0:
                    j = 125;
                    break;

                case 1:
                    j = 73;
                    break;

                case 2:
                    j = 114;
                    break;

                case 3:
                    j = 51;
                    break;

                default:
                    j = 47;
                    break;
            }

            chars[i] = (char)(chars[i] ^ j);
        }

        return new String(chars).intern();
    }

}
