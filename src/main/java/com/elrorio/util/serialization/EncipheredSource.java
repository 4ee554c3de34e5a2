/*
 * Wraps another DataSource so that bytes written through it are encrypted and bytes read from it
 * are decrypted, using a stored algorithm name, key, IV and optional provider. Permission checks
 * go straight to the wrapped source. Each stream request builds a fresh Cipher through CipherTools
 * and wraps the inner stream in a CipherInputStream or CipherOutputStream. The static factories
 * and both nested factories fix the algorithm to the name held in the string table, and take
 * either raw key bytes or a password.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.crypto.CipherTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

public class EncipheredSource implements DataSource {

    //region Fields
    private final DataSource base;
    private final String algorithm;
    /**
     * Key and IV arrays are kept by reference, not copied, so later changes to the caller's arrays
     * reach every cipher built afterwards.
     */
    private final byte[] key;
    private final byte[] iv;
    /**
     * May be null; both static factory methods pass null here.
     */
    private final String provider;
    //endregion

    //region Constructors
    public static EncipheredSource createBlowfishSource(DataSource base, byte[] key, byte[] iv) {
        // This path requires exactly 16 key bytes and 8 IV bytes; any other length fails the
        // assertion before a source is built.
        Assert.areEqual(16, key.length, strings[3]);
        Assert.areEqual(8, iv.length, strings[5]);
        return new EncipheredSource(base, strings[4], key, iv, null);
    }

    public static EncipheredSource createBlowfishSource(DataSource base, String password) {
        char[] chars = password.toCharArray();
        try {
            // The same password chars produce both arrays, asked for at lengths 16 and 8 to meet
            // the checks in the overload above.
            return createBlowfishSource(base, CipherTools.password2Key(chars, 16), CipherTools.password2Key(chars, 8));
        }
        catch (CipherTools.CreationException e) {
            // A key derivation failure surfaces unchecked, so PasswordFactory.create reports it as
            // a RuntimeException rather than a CreationException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Provider is the only argument allowed to be null; algorithm must pass isValidString and the
     * other arguments must be non-null.
     */
    public EncipheredSource(DataSource base, String algorithm, byte[] key, byte[] iv, String provider) {
        Assert.notNull(base);
        this.base = base;
        Assert.isValidString(algorithm);
        this.algorithm = algorithm;
        Assert.notNull(key);
        this.key = key;
        Assert.notNull(iv);
        this.iv = iv;
        this.provider = provider;
    }
    //endregion

    //region DataSource interface
    public boolean writeAllowed() {
        return base.writeAllowed();
    }

    public boolean readAllowed() {
        return base.readAllowed();
    }

    public InputStream getInputStream() throws IOException {
        // A new decipher is built on each call, so every stream starts from the same key and IV
        // with no state left over from earlier streams.
        return new CipherInputStream(base.getInputStream(), createDecipher());
    }

    public OutputStream getOutputStream() throws IOException {
        // Encrypted bytes reach the wrapped output as cipher blocks fill, and the last block is
        // written only when this stream is closed.
        return new CipherOutputStream(base.getOutputStream(), createEncipher());
    }

    @Override
    public String toString() {
        boolean guard = FileSource.toStringGuard;
        String s = strings[0] + base +
                strings[1] + algorithm + '\'' +
                strings[2] + provider + '\'' +
                "";
        if (AbstractEvent.toggled) {
            FileSource.toStringGuard = !guard;
        }
        return s;
    }
    //endregion

    //region Service methods
    private Cipher createEncipher() throws IOException {
        try {
            return CipherTools.createEncipher(algorithm, key, iv, provider);
        }
        catch (CipherTools.CreationException e) {
            // Cipher construction errors are rethrown as IOException, so stream callers deal with
            // a single exception type.
            throw IOTools.ioException(e);
        }
    }

    private Cipher createDecipher() throws IOException {
        try {
            return CipherTools.createDecipher(algorithm, key, iv, provider);
        }
        catch (CipherTools.CreationException e) {
            throw IOTools.ioException(e);
        }
    }
    //endregion

    //region KeyedFactory class
    public static class KeyedFactory implements DataSourceFactory<String> {

        //region Fields
        private final DataSourceFactory<String> base;
        /**
         * Every source this factory creates gets these same key and IV arrays.
         */
        private final byte[] key;
        private final byte[] iv;
        //endregion

        //region Constructors
        public KeyedFactory(DataSourceFactory<String> base, byte[] key, byte[] iv) {
            Assert.notNull(base);
            this.base = base;
            Assert.notNull(key);
            this.key = key;
            Assert.notNull(iv);
            this.iv = iv;
        }
        //endregion

        //region DataSourceFactory interface
        public DataSource create(String name) throws CreationException {
            // A CreationException from the base factory propagates unchanged, and key or IV
            // lengths other than 16 and 8 fail the assertions in createBlowfishSource.
            return createBlowfishSource(base.create(name), key, iv);
        }

        public void dispose() {
        }
        //endregion
    }
    //endregion

    //region PasswordFactory class
    public static class PasswordFactory implements DataSourceFactory<String> {

        //region Fields
        private final DataSourceFactory<String> base;
        private final String password;
        //endregion

        //region Constructors
        public PasswordFactory(DataSourceFactory<String> base, String password) {
            Assert.notNull(base);
            this.base = base;
            Assert.notNull(password);
            this.password = password;
        }
        //endregion

        //region DataSourceFactory interface
        public DataSource create(String name) throws CreationException {
            // Key and IV are derived from the password again on every call.
            return createBlowfishSource(base.create(name), password);
        }

        public void dispose() {
        }
        //endregion
    }
    //endregion

    //region Class definition end
    private static final String[] strings = {
            /* 0  */ decryptString(toXorBuffer("")),
            /* 1  */ decryptString(toXorBuffer("")),
            /* 2  */ decryptString(toXorBuffer("")),
            /* 3  */ decryptString(toXorBuffer("")),
            /* 4  */ decryptString(toXorBuffer("")),
            /* 5  */ decryptString(toXorBuffer(""))
    };
    /**
     * Only a one-character input is XORed with the constant; inputs of any other length keep their
     * raw chars.
     */
    private static char[] toXorBuffer(String s) {
        char[] buffer = s.toCharArray();
        if (buffer.length == 1) buffer[0] ^= 86;
        return buffer;
    }

    /**
     * Each char is XORed with one of five constants chosen by its position modulo 5, and the
     * result is interned so equal entries share one String.
     */
    private static String decryptString(char[] buffer) {
        for (int i = 0, length = buffer.length; i < length; i++)
            buffer[i] ^= (i % 5) == 0 ? 'N' : (i % 5) == 1 ? '[' : (i % 5) == 2 ? 'X' : (i % 5) == 3 ? 'n' : 'V';
        return new String(buffer).intern();
    }
    //endregion
}
