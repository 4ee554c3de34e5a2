/*
 * Holds an algorithm name with a public and a private KeySpec, and rebuilds a KeyPair from them
 * through the standard KeyFactory. The constructor rejects an invalid algorithm string and null
 * specs. It also counts instances, but only while AbstractEvent.toggled is set.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

public class KeyPairSpec {

    private String algorithm;
    private KeySpec publicKeySpec;
    private KeySpec privateKeySpec;

    public KeyPairSpec(String algorithm, KeySpec publicKeySpec, KeySpec privateKeySpec) {
        Assert.isValidString(algorithm);
        Assert.notNull(publicKeySpec);
        Assert.notNull(privateKeySpec);
        this.algorithm = algorithm;
        this.publicKeySpec = publicKeySpec;
        this.privateKeySpec = privateKeySpec;
        if (AbstractEvent.toggled) {
            instanceCount++;
        }
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public KeySpec getPublicKeySpec() {
        return publicKeySpec;
    }

    public KeySpec getPrivateKeySpec() {
        return privateKeySpec;
    }

    /**
     * Each call creates a new key pair. An unknown algorithm throws NoSuchAlgorithmException, and
     * a spec that does not match the algorithm throws InvalidKeySpecException.
     */
    public KeyPair generateKeyPair() throws DigestException, NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
        PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);
        PrivateKey privateKey = keyFactory.generatePrivate(privateKeySpec);
        return new KeyPair(publicKey, privateKey);
    }

    /**
     * A static count shared by all instances. It only counts constructions made while
     * AbstractEvent.toggled was true.
     */
    public static int instanceCount;
}
