package com.elrorio.inet;

import com.elrorio.util.Assert;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A cipher algorithm of the Java cryptography architecture, by transformation name
 * (algorithm/mode/padding) and provider, with its key length and block size.
 */
public final class AlgorithmSpec implements KeyExchange {

    private final String transformation;
    private final String provider;
    private final int keyLength;
    private final int blockSize;

    public AlgorithmSpec(String transformation, String provider, int keyLength, int blockSize) {
        Assert.isValidString(transformation);
        this.transformation = transformation;
        this.provider = provider;
        this.keyLength = keyLength;
        this.blockSize = blockSize;
    }

    public int getKeyLength() {
        return keyLength;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public BlockTransform encrypt(byte[] key, byte[] iv) {
        return new CipherTransform(create(Cipher.ENCRYPT_MODE, key, iv));
    }

    public BlockTransform decrypt(byte[] key, byte[] iv) {
        return new CipherTransform(create(Cipher.DECRYPT_MODE, key, iv));
    }

    private Cipher create(int mode, byte[] key, byte[] iv) {
        try {
            Cipher cipher = provider != null ? Cipher.getInstance(transformation, provider)
                    : Cipher.getInstance(transformation);
            String algorithm = transformation.split("/")[0];
            cipher.init(mode, new SecretKeySpec(key, algorithm), new IvParameterSpec(iv));
            return cipher;
        } catch (Exception e) {
            throw new IllegalArgumentException(transformation + ": " + e.getMessage());
        }
    }

    private static final class CipherTransform implements BlockTransform {
        private final Cipher cipher;

        CipherTransform(Cipher cipher) {
            this.cipher = cipher;
        }

        public int blockSize() {
            return cipher.getBlockSize();
        }

        public void transform(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) {
            try {
                cipher.update(input, inputOffset, length, output, outputOffset);
            } catch (Exception e) {
                throw new IllegalStateException(e.getMessage());
            }
        }
    }
}
