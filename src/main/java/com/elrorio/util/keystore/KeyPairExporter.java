package com.elrorio.util.keystore;

import java.io.IOException;

/**
 * Writes a key pair.
 */
public interface KeyPairExporter {

    void setKeyPair(KeyPairRecord keyPair) throws IOException;

}
