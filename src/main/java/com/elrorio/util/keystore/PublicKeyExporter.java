package com.elrorio.util.keystore;

import java.io.IOException;

/**
 * Writes a public key (to a file, say).
 */
public interface PublicKeyExporter {

    void setPublicKey(PublicKeyRecord key) throws IOException;

}
