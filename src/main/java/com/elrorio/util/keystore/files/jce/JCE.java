package com.elrorio.util.keystore.files.jce;

import com.elrorio.util.keystore.files.KeyStoreCertificateChainFile;
import com.elrorio.util.keystore.files.KeyStoreCertificateFile;
import com.elrorio.util.keystore.files.KeyStoreFile;
import com.elrorio.util.keystore.files.KeyStoreKeyPairFile;
import com.elrorio.util.keystore.files.PEMCertificateChainFile;
import com.elrorio.util.keystore.files.PEMCertificateFile;
import com.elrorio.util.keystore.files.PEMPublicKeyFile;
import com.elrorio.util.keystore.files.PKCS8KeyPairFile;
import com.elrorio.util.keystore.files.RawCertificateChainFile;
import com.elrorio.util.keystore.files.RawCertificateFile;
import com.elrorio.util.keystore.files.RawPublicKeyFile;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.Certificate;

public class JCE {

    private static final char[] XOR_CHARS = {'g','\u001f','R','\u000f','L'};

    private static final String[] strings = {decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars(""))};

    public static DataSourceFile<KeyStore> keyStoreFile(DataSource source, String password) {
        return new KeyStoreFile(source, password, new JCEKeyStoreReader(strings[0], null), new JCEKeyStoreReader(strings[2], strings[1]));
    }

    public static DataSourceFile<Certificate> keyStoreCertificateFile(DataSource source, String password, String alias) {
        return new KeyStoreCertificateFile(keyStoreFile(source, password), alias);
    }

    public static DataSourceFile<Certificate> pemCertificateFile(DataSource source) {
        return new PEMCertificateFile(source, new JCECertificateReader(strings[5], null));
    }

    public static DataSourceFile<Certificate> rawCertificateFile(DataSource source) {
        return new RawCertificateFile(source, new JCECertificateReader(strings[5], null));
    }

    public static DataSourceFile<Certificate[]> keyStoreCertificateChainFile(DataSource source, String password, String alias) {
        return new KeyStoreCertificateChainFile(keyStoreFile(source, password), alias);
    }

    public static DataSourceFile<Certificate[]> pemCertificateChainFile(DataSource source) {
        return new PEMCertificateChainFile(source, new JCECertificateChainReader(strings[5], null));
    }

    public static DataSourceFile<Certificate[]> rawCertificateChainFile(DataSource source) {
        return new RawCertificateChainFile(source, new JCECertificateChainReader(strings[5], null));
    }

    public static DataSourceFile<PublicKey> pemPublicKeyFile(DataSource source) {
        return new PEMPublicKeyFile(source, new JCEPublicKeyReader(strings[4], null), new JCEPublicKeyReader(strings[3], null));
    }

    public static DataSourceFile<PublicKey> rawPublicKeyFile(DataSource source) {
        return new RawPublicKeyFile(source, new JCEPublicKeyReader(strings[4], null), new JCEPublicKeyReader(strings[3], null));
    }

    public static DataSourceFile<PublicKey> sshRSAPublicKeyFile(DataSource source) {
        return new SshRSAPublicKeyFile(source, null);
    }

    public static DataSourceFile<PublicKey> sshDSAPublicKeyFile(DataSource source) {
        return new SshDSAPublicKeyFile(source, null);
    }

    public static DataSourceFile<KeyPair> pkcs8File(DataSource source) {
        return new PKCS8KeyPairFile(source, new RSAKeyPairReader(null), new DSAKeyPairReader(null));
    }

    public static DataSourceFile<KeyPair> keyStoreKeyPairFile(DataSource source, String storePassword, String keyAlias, String keyPassword) {
        return new KeyStoreKeyPairFile(keyStoreFile(source, storePassword), keyAlias, keyPassword);
    }

    private JCE() {}

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (1 == chars.length)
            chars[0] = (char) (chars[0] ^ '\u004c');
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i <len; i++) {
            chars[i] = (char) (chars[i] ^ XOR_CHARS[i % 5]);
        }
        return new String(chars).intern();
    }

}
