/*
 * Parses a KeyStore from a stream with a password; KeyStoreFile tries instances in turn.
 */
package com.elrorio.util.keystore.files;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

public interface KeyStoreReader {

    public KeyStore read(InputStream source, String password)
        throws IOException;
}
