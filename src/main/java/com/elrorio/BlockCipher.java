package com.elrorio;

import org.bouncycastle.crypto.engines.BlowfishEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * A 64-bit block cipher (Blowfish) with one key for both directions.
 */
public class BlockCipher
{
    private final BlowfishEngine encrypter = new BlowfishEngine();
    private final BlowfishEngine decrypter = new BlowfishEngine();

    public BlockCipher(byte[] key)
    {
        encrypter.init(true, new KeyParameter(key));
        decrypter.init(false, new KeyParameter(key));
    }

    public int getBlockSize()
    {
        return encrypter.getBlockSize();
    }

    public void encryptBlock(byte[] in, int inOffset, byte[] out, int outOffset)
    {
        encrypter.processBlock(in, inOffset, out, outOffset);
    }

    public void decryptBlock(byte[] in, int inOffset, byte[] out, int outOffset)
    {
        decrypter.processBlock(in, inOffset, out, outOffset);
    }
}
