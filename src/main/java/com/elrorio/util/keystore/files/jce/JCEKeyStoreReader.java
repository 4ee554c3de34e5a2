/*
 * Loads a KeyStore of a given type and optional provider from a stream and a password.
 * KeyStoreTools creates the empty store and KeyStore.load then fills it. The class also holds the
 * static counter that DSAKeyPairReader increments and SshDSAPublicKeyFile reads.
 */
package com.elrorio.util.keystore.files.jce;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.keystore.KeyStoreTools;
import com.elrorio.util.keystore.files.KeyStoreReader;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

public class JCEKeyStoreReader implements KeyStoreReader {

    private static final char[] XOR_CHARS = {'c','C','m','z','\u001a'};

    private static final String[] strings = {decode(toXorChars("")), decode(toXorChars(""))};
    private final String type;
    private final String provider;
    /**
     * Static and public, so all instances and threads see one value. DSAKeyPairReader raises it
     * only while AbstractEvent.toggled is set, and SshDSAPublicKeyFile checks it for zero.
     */
    public static int counter;

    public JCEKeyStoreReader(String type, String provider) {
        Assert.notNull(type);
        this.type = type;
        this.provider = provider;
    }

    public KeyStore read(InputStream in, String password) throws IOException {
        try {
            KeyStore ks = KeyStoreTools.create(type, provider);
            // A null password makes toCharArray throw NullPointerException. The catch below turns
            // that into an IOException, just like any load failure.
            ks.load(in, password.toCharArray());
            return ks;
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    @Override
    public String toString() {
        return strings[1] + type + '\'' +
                strings[0] + provider + '\'' +
                '}';
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (1 == chars.length)
            chars[0] = (char) (chars[0] ^ '\u001a');
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i <len; i++) {
            chars[i] = (char) (chars[i] ^ XOR_CHARS[i % 5]);
        }
        return new String(chars).intern();
    }

}
