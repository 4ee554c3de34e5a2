package com.elrorio.inet.config;

import java.security.KeyPair;

/**
 * A user name with the key pair it signs in with.
 */
public class Identity {
    private final String name;
    private final KeyPair keyPair;

    public Identity(String name, KeyPair keyPair) {
        this.name = name;
        this.keyPair = keyPair;
    }

    public String getName() {
        return name;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }
}
