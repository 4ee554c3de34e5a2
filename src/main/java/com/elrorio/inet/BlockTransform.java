package com.elrorio.inet;

/**
 * Encrypts or decrypts the blocks of a packet stream.
 */
public interface BlockTransform {

    /** Returns the cipher block size in bytes. */
    int blockSize();

    void transform(byte[] input, int inputOffset, int length, byte[] output, int outputOffset);
}
