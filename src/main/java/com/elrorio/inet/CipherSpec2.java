package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

public class CipherSpec2 {

    private final static char SEPARATOR= '/';

    private final String name;

    private final String algorithm;

    private final String transformation;

    private final int keySize;

    private final static String strings= decodeString(decodeChars(""));

    /**
     * Creates a new instance of <code>CipherSpec2</code>, which contains
     * information about the cipher.
     *
     * @param name The name.
     * @param transformation The transformation specification.
     * @param keySize The required key's length.
     */
    public CipherSpec2(String name, String transformation, int keySize) {
        Assert.isValidString(name);
        Assert.isValidString(transformation);
        Assert.greater(keySize, 0L, strings);

        this.name= name;
        this.transformation= transformation;
        this.keySize= keySize;

        int algorithmEnd= this.transformation.indexOf(SEPARATOR);
        this.algorithm= (algorithmEnd >= 0)
                ? this.transformation.substring(0, algorithmEnd)
                : this.transformation;
    }

    /**
     * Returns the encryption's name.
     *
     * @return String The name.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Returns the cipher algorithm.
     *
     * @return String The algorithm.
     */
    public String getAlgorithm() {
        return this.algorithm;
    }

    /**
     * Returns the transformation specification.
     *
     * @return String The specification.
     */
    public String getTransformation() {
        return transformation;
    }

    /**
     * Returns the required key size.
     *
     * @return int The size.
     */
    public int getKeySize() {
        return keySize;
    }

    /**
     * Creates a new cipher object.
     *
     * @return Cipher The new cipher.
     *
     * @exception NoSuchAlgorithmException If the cipher was not found.
     * @exception NoSuchPaddingException If the padding was not found.
     */
    public Cipher newCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        return Cipher.getInstance(transformation);
    }

    /**
     * Creates and initializes a new cipher object using the supplied {@link CipherParams} instance for
     * the key and initialization vector.
     *
     * @param cipherParams The cipher parameters.
     * @param mode The mode (Cipher.ENCRYPT_MODE, Cipher.DECRYPT_MODE).
     *
     * @return Cipher The cipher.
     *
     * @exception NoSuchAlgorithmException If the required cipher spec was not found.
     * @exception NoSuchPaddingException If the padding was not found.
     * @exception InvalidAlgorithmParameterException If the algorithm parameter spec is invalid.
     * @exception InvalidKeyException If the key is invalid.
     */
    public Cipher initCipher(CipherParams cipherParams, int mode) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, InvalidKeyException {
        int counter= KeyPairSpec.instanceCount;
        Cipher cipher= Cipher.getInstance(transformation);
        Key secretKey= cipherParams.getKey(algorithm, keySize);
        IvParameterSpec algorithmParams= new IvParameterSpec(cipherParams.getRandomBytes(cipher.getBlockSize()));
        cipher.init(mode, secretKey, algorithmParams);
        if (counter != 0) {
            AbstractEvent.toggled= !AbstractEvent.toggled;
        }

        return cipher;
    }

    private static char[] decodeChars(String encodedChars) {
        char[] chars= encodedChars.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 56);
        }

        return chars;
    }

    private static String decodeString(char[] encodedString) {
        char[] chars= encodedString;

        int length = chars.length;
        for (int i = 0; (length = length) > i; ++i) {
            char key = 0;
            switch(i % 5) {
            case 0: key=115; break;
            case 1: key=89; break;
            case 2: key=120; break;
            case 3: key=53; break;
            default: key=56; break;
            }
            chars[i]= (char)(chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
