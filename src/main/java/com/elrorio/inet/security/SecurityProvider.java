package com.elrorio.inet.security;

import com.elrorio.inet.DigestException;
import com.elrorio.inet.DsaKeyFactory2;
import com.elrorio.inet.KeyPairDecoder;
import com.elrorio.inet.RsaKeyParser;

import java.security.KeyPair;

/**
 * Reads the key pair of an RSA or DSA private key file.
 */
public class SecurityProvider {

    /** Decodes the file's contents with its password ("" when it has none). */
    public KeyPair loadKeyPair(byte[] contents, String password) throws DigestException {
        KeyPairDecoder[] decoders = {new RsaKeyParser(), new DsaKeyFactory2()};
        DigestException failure = null;
        for (int i = 0; i < decoders.length; i++) {
            try {
                return decoders[i].decodeKeyPair(contents, password == null ? "" : password);
            } catch (DigestException e) {
                failure = e;
            }
        }
        throw failure;
    }
}
