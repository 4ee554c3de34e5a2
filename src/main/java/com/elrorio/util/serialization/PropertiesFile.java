/*
 * Reads and writes a Properties set through a DataSource, optionally encrypting the values of
 * chosen keys. On write, preprocess returns a copy with those values encrypted, and the copy is
 * stored. On read, the loaded set goes through postprocess, which returns a copy with those values
 * decrypted. Both passes walk the keys of the incoming set, keep the ones whose toString appears
 * in encryptedKeys, and rewrite the matching values in the copy. With no crypter, both passes
 * return their argument untouched.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.FilterIterator;
import com.elrorio.util.crypto.StringCrypter;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.functor.UnaryProcedure;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

public class PropertiesFile implements DataFile<Properties> {

    //region Fields
    protected final DataSource source;
    /**
     * Names of keys whose values are stored encrypted; a name listed here but absent from a given
     * set is simply never visited.
     */
    protected final List<String> encryptedKeys;
    /**
     * May be null, which turns off all encryption whatever encryptedKeys holds.
     */
    protected final StringCrypter crypter;
    //endregion

    //region Constructors
    public PropertiesFile(DataSource source, StringCrypter crypter, String... encryptedKeys) {
        Assert.notNull(source);
        this.source = source;
        this.encryptedKeys = CollectionTools.list(encryptedKeys);
        this.crypter = crypter;
    }

    public PropertiesFile(DataSource source) {
        this(source, null, new String[0]);
    }
    //endregion

    //region DataFile interface
    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    public boolean readAllowed() {
        return source.readAllowed();
    }

    public void write(Properties properties) throws IOException {
        // When encrypting this works on a copy, so the caller's Properties keeps its plain values.
        properties = preprocess(properties);
        OutputStream stream = source.getOutputStream();
        try {
            // Properties.store writes a comment line for the empty comment and a timestamp line
            // before the entries.
            properties.store(stream, "");
        }
        finally {
            // Closing in finally does more than release the handle: MemorySource keeps written
            // bytes, and cipher streams emit their last block, only on close.
            IOTools.close(stream);
        }
    }

    public Properties read() throws IOException {
        Properties properties = new Properties();
        InputStream stream = source.getInputStream();
        try {
            properties.load(stream);
            properties = postprocess(properties);
            return properties;
        }
        finally {
            IOTools.close(stream);
        }
    }

    public DataSource getSource() {
        return source;
    }
    //endregion

    //region Service methods
    protected Properties preprocess(Properties properties) throws IOException {
        if (crypter == null) return properties;
        try {
            // The clone is shallow, but each value is a String that gets replaced through
            // setProperty, so the original set is left as it was.
            Properties copy = (Properties)properties.clone();
            // Keys are taken from the original while values change in the copy, so the map being
            // iterated is not modified during the loop.
            Algorithms.forEach(
                    FilterIterator.adapt(properties.keySet().iterator(), new Encryptable()),
                    new Encrypter(copy)
            );
            return copy;
        }
        catch (Exception e) {
            // Any failure, including one thrown by the crypter, reaches callers as an IOException.
            throw IOTools.ioException(e);
        }
    }

    protected Properties postprocess(Properties properties) throws IOException {
        if (crypter == null) return properties;
        try {
            Properties copy = (Properties)properties.clone();
            Algorithms.forEach(
                    FilterIterator.adapt(properties.keySet().iterator(), new Encryptable()),
                    new Decrypter(copy)
            );
            return copy;
        }
        catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }
    //endregion

    //region Object support
    @Override
    public String toString() {
        return strings[0] + source +
                strings[1] + encryptedKeys +
                "";
    }
    //endregion

    //region Encrypter inner class
    private class Encrypter extends UnaryProcedure<Object> {

        //region Fields
        private final Properties properties;
        //endregion

        //region Constructors
        private Encrypter(Properties properties) {
            this.properties = properties;
        }
        //endregion

        //region UnaryProcedure implementation
        @Override
        public void evaluate(Object object) {
            // Keys are matched by toString, the same form Encryptable checks against
            // encryptedKeys.
            String key = object.toString();
            properties.setProperty(key, crypter.encrypt(properties.getProperty(key)));
        }
        //endregion
    }
    //endregion

    //region Decrypter inner class
    private class Decrypter extends UnaryProcedure<Object> {

        //region Fields
        private final Properties properties;
        //endregion

        //region Constructors
        private Decrypter(Properties properties) {
            this.properties = properties;
        }
        //endregion

        //region UnaryProcedure implementation
        @Override
        public void evaluate(Object object) {
            String key = object.toString();
            // Replaces the encrypted value in the copy with the crypter's plain result.
            properties.setProperty(key, crypter.decrypt(properties.getProperty(key)));
        }
        //endregion
    }
    //endregion

    //region Encryptable inner class
    private class Encryptable extends UnaryPredicate<Object> {

        //region UnaryPredicate implementation
        @Override
        public boolean evaluate(Object key) {
            // A plain list lookup, so each key check costs time in proportion to the number of
            // encrypted key names.
            return encryptedKeys.contains(key.toString());
        }
        //endregion
    }
    //endregion

    //region Class definition end
    private static final String[] strings = {
            /* 0  */ decryptString(toXorBuffer("")),
            /* 1  */ decryptString(toXorBuffer("")),
    };
    private static char[] toXorBuffer(String s) {
        char[] buffer = s.toCharArray();
        if (buffer.length == 1) buffer[0] ^= 62;
        return buffer;
    }

    private static String decryptString(char[] buffer) {
        for (int i = 0, length = buffer.length; i < length; i++)
            buffer[i] ^= (i % 5) == 0 ? 'Y' : (i % 5) == 1 ? '/' : (i % 5) == 2 ? 'm' : (i % 5) == 3 ? '\33' : '>';
        return new String(buffer).intern();
    }
    //endregion
}
