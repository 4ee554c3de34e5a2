/*
 * Contract for turning a private key into the bytes of a key file; format may throw any checked
 * exception, which callers must handle.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore;

import java.security.PrivateKey;

public interface PrivateKeyFileFormat {

    byte[] format(PrivateKey privateKey) throws Exception;
}
