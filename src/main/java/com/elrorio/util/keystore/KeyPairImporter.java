package com.elrorio.util.keystore;

import java.io.IOException;

/**
 * Reads a key pair.
 */
public interface KeyPairImporter {

    KeyPairRecord getKeyPair() throws IOException;

}
