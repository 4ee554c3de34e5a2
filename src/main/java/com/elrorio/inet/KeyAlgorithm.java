package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * A host key (public key signature) algorithm: encodes public keys and signatures
 * in the protocol's blob form, signs and verifies.
 */
public abstract class KeyAlgorithm {

    private final String name;

    protected KeyAlgorithm(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract PublicKey decodePublicKey(byte[] encoded) throws DigestException;

    public abstract byte[] encodePublicKey(PublicKey publicKey) throws DigestException;

    /** Extracts the raw signature from a signature blob. */
    public abstract byte[] encrypt(byte[] encoded) throws DigestException;

    /** Signs the data and returns the signature blob. */
    public abstract byte[] sign(byte[] data, PrivateKey privateKey) throws DigestException;

    /** Verifies a raw signature of the data. */
    public abstract void verify(byte[] signature, byte[] data, PublicKey publicKey) throws DigestException;

    public abstract KeyPair generateKeyPair2() throws DigestException;
}
