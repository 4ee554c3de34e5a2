/*
 * Contract for turning encoded bytes and a password into a KeyPair, reporting failure with
 * DigestException.
 */
package com.elrorio.inet;

import java.security.KeyPair;

public interface KeyPairDecoder {

  KeyPair decodeKeyPair(byte[] data, String password) throws DigestException;
}
