/*
 * Reads one certificate from a keystore file, or writes one to it, using the same settings as
 * JCECertificateChainFile. getCertificate loads the keystore through KeyStoreFile and picks the
 * certificate under the configured alias, or under the first alias that has one; it fails with an
 * IOException if none is found. setCertificate puts the given record under the alias in a keystore
 * obtained from KeyStoreTools.create, not the one already in the file, and writes that keystore
 * through KeyStoreFile. Any exception from either direction is rethrown as an IOException.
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

public class JCECertificateFile implements CertificateImporter, CertificateExporter {

    private String type;
    private String provider;
    private File file;
    private char[] password;
    private String alias;

    public JCECertificateFile(String type, String provider, File file, String alias) {
        setType(type);
        setProvider(provider);
        setFile(file);
        // Both constructors start with an empty password.
        setPassword(new char[0]);
        setAlias(alias);
    }

    public JCECertificateFile(String type, File file, String alias) {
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
     * Returns the stored array itself, not a copy.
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

    public synchronized CertificateRecord getCertificate() throws IOException {
        try {
            KeyStore keyStore = new KeyStoreFile(new FileSource(file), new String(password),
                    new JCEKeyStoreReader(type, provider)).read();
            Certificate certificate = getCertificate(keyStore);
            // A missing certificate is raised as an IOException, which the catch below passes
            // through IOTools.ioException.
            if (certificate == null) throw new IOException(strings[1]);
            return new CertificateRecord(certificate);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    public synchronized void setCertificate(CertificateRecord record) throws IOException {
        // Writing needs a non-null alias, while reading can search for one. An empty alias passes
        // this check.
        if (alias == null) throw new IOException(strings[0]);
        try {
            KeyStore keyStore = KeyStoreTools.create(type, provider);
            // Only the given record is placed in this keystore before it is written; a null record
            // fails here and is reported as an IOException.
            keyStore.setCertificateEntry(alias, record.getCertificate());
            new KeyStoreFile(new FileSource(file), new String(password), new JCEKeyStoreReader(type, provider))
                    .write(keyStore);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    private Certificate getCertificate(KeyStore keyStore) throws KeyStoreException {
        // With a valid alias, the result is whatever the keystore holds under it, possibly null;
        // no search is made in that case.
        if (StringTools.isValidString(alias)) return keyStore.getCertificate(alias);
        Enumeration enumeration = keyStore.aliases();
        // Takes the first alias, in enumeration order, that has a certificate. For a key entry,
        // KeyStore.getCertificate returns the first certificate of its chain.
        while (enumeration.hasMoreElements()) {
            String value = (String) enumeration.nextElement();
            Certificate certificate = keyStore.getCertificate(value);
            if (certificate != null) return certificate;
        }
        return null;
    }

    private static final String[] strings = {
            decode(toCharBuffer("")),
            decode(toCharBuffer(""))};

    private static char[] toCharBuffer(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x7b;
        return chars;
    }

    // XORs each character with a key that cycles every five positions
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 6; break;
                case 1: key = 122; break;
                case 2: key = 103; break;
                case 3: key = 121; break;
                default: key = 123; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
