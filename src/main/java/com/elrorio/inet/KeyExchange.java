package com.elrorio.inet;

/**
 * Factory of the encrypting and decrypting transforms of one cipher algorithm.
 */
public interface KeyExchange {

    /** Returns the key length in bytes. */
    int getKeyLength();

    /** Returns the block (and initial vector) size in bytes. */
    int getBlockSize();

    BlockTransform encrypt(byte[] key, byte[] iv);

    BlockTransform decrypt(byte[] key, byte[] iv);
}
