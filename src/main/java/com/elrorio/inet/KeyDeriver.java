package com.elrorio.inet;

import java.security.MessageDigest;

/**
 * Derives the keys of a session from the shared secret K and the exchange hash H:
 * HASH(K || H || letter || session id), extended with HASH(K || H || key so far) as needed.
 */
public class KeyDeriver {

    private final byte[] sharedSecret;
    private final byte[] exchangeHash;
    private final MessageDigest digest;
    private byte[] sessionId;

    /**
     * @param sharedSecret the shared secret, encoded as a multiple precision integer
     * @param exchangeHash the exchange hash
     * @param digest the hash of the key exchange
     */
    public KeyDeriver(byte[] sharedSecret, byte[] exchangeHash, MessageDigest digest) {
        this.sharedSecret = sharedSecret;
        this.exchangeHash = exchangeHash;
        this.digest = digest;
        this.sessionId = exchangeHash;
    }

    /** Returns the exchange hash, the session id of a first exchange. */
    public byte[] getSalt() {
        return exchangeHash;
    }

    /** Sets the session id. */
    public void setCurrentKey(byte[] sessionId) {
        this.sessionId = sessionId;
    }

    /** Initial vector client to server. */
    public byte[] deriveKeyA(int length) {
        return derive('A', length);
    }

    /** Initial vector server to client. */
    public byte[] deriveKeyB(int length) {
        return derive('B', length);
    }

    /** Encryption key client to server. */
    public byte[] deriveKeyC(int length) {
        return derive('C', length);
    }

    /** Encryption key server to client. */
    public byte[] deriveKeyD(int length) {
        return derive('D', length);
    }

    /** Integrity key client to server. */
    public byte[] deriveKeyE(int length) {
        return derive('E', length);
    }

    /** Integrity key server to client. */
    public byte[] deriveKeyF(int length) {
        return derive('F', length);
    }

    private synchronized byte[] derive(char letter, int length) {
        digest.reset();
        digest.update(sharedSecret);
        digest.update(exchangeHash);
        digest.update((byte) letter);
        digest.update(sessionId);
        byte[] key = digest.digest();
        while (key.length < length) {
            digest.update(sharedSecret);
            digest.update(exchangeHash);
            digest.update(key);
            byte[] more = digest.digest();
            byte[] longer = new byte[key.length + more.length];
            System.arraycopy(key, 0, longer, 0, key.length);
            System.arraycopy(more, 0, longer, key.length, more.length);
            key = longer;
        }
        byte[] result = new byte[length];
        System.arraycopy(key, 0, result, 0, length);
        return result;
    }
}
