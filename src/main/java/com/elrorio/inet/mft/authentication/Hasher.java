package com.elrorio.inet.mft.authentication;

/**
 * Turns a password into the hash that an outside user store keeps.
 */
public interface Hasher {
    String createHash(String salt, String password);
}
