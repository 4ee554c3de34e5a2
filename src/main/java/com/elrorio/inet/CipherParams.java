/*
 * Provides random bytes and keys of a requested length per algorithm.
 */
package com.elrorio.inet;

import java.security.Key;
import java.security.NoSuchAlgorithmException;

public interface CipherParams {
    byte[] getRandomBytes(int length);
    Key getKey(String algorithm, int length) throws NoSuchAlgorithmException;
}
