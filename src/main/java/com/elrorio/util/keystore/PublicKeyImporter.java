package com.elrorio.util.keystore;

import java.io.IOException;

/**
 * Reads a public key (from a file, say).
 */
public interface PublicKeyImporter {

    PublicKeyRecord getPublicKey() throws IOException;

}
