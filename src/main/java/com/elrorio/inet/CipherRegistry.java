package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * <p>A registry for cipher instances identified by unique names.
 */
public class CipherRegistry {

    private static CipherRegistry instance;

    private final HashMap entries;
    private static final String[] strings = {decodeXor(toChars("")), decodeXor(toChars(""))};


    public static synchronized CipherRegistry getInstance() {
        if (instance==null)
            instance = new CipherRegistry();
        return instance;
    }


    /**
     * Creates an empty cipher registry.
     */
    public CipherRegistry() {
        entries = new HashMap();
    }


    /**
     * Creates a new cipher registry.
     *
     * @param cipherRegistry	base cipher registry to copy.
     */
    public CipherRegistry(CipherRegistry cipherRegistry) {
        Assert.notNull(cipherRegistry);
        entries = new HashMap();
        entries.putAll(cipherRegistry.entries);
    }


    /**
     * Registers a new cipher instance under a unique name.
     *
     * @param name	    a unique name for the cipher.
     * @param transformation	cipher transformation name.
     * @param blockSize	cipher block size.
     */
    public void register(String name, String transformation, int blockSize) {
        Assert.isTrue(!contains(name), strings[1]);
        entries.put(name.toUpperCase(), new CipherSpec2(name, transformation, blockSize));
    }


    /**
     * Unregisteres a previously registered cipher instance from this registry.
     *
     * @param name	    a unique name for the cipher to unregister.
     */
    public void unregister(String name) {
        Assert.isTrue(contains(name), strings[0]);
        entries.remove(name.toUpperCase());
    }


    /**
     * Clears all currently registered cipher instances from this cipher registry.
     */
    public void clear() {
        entries.clear();
    }


    /**
     * Tests whether a cipher instance is registered under the specified name.
     *
     * @param name	cipher instance name.
     * @return		<code>true</code> if cipher instance is found, <code>false</code> otherwise.
     */
    public boolean contains(String name) {
        return entries.containsKey(name.toUpperCase());
    }


    /**
     * Creates a named cipher instance.
     *
     * @param name  cipher name.
     * @return	a new cipher instance.
     */
    public Cipher createCipher(String name)
            throws NoSuchAlgorithmException, NoSuchPaddingException {
        return getEntry(name).newCipher();
    }


    /**
     * Creates a named cipher instance and initializes it for encryption.
     *
     * @param name  cipher name.
     * @param cipherParams	cipher parameters to use for encryption initialization.
     * @return		a new cipher instance.
     */
    public Cipher createEncryptCipher(String name, CipherParams cipherParams)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
        return getEntry(name).initCipher(cipherParams, Cipher.ENCRYPT_MODE);
    }


    /**
     * Creates a named cipher instance and initializes it for decryption.
     *
     * @param name  cipher name.
     * @param cipherParams	cipher parameters to use for decryption initialization.
     * @return		a new cipher instance.
     */
    public Cipher createDecryptCipher(String name, CipherParams cipherParams)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
        return getEntry(name).initCipher(cipherParams, Cipher.DECRYPT_MODE);
    }


    /**
     * Returns cipher transformation name.
     *
     * @param name  cipher name.
     * @return	transformation name for the specified cipher.
     */
    public String getTransformation(String name) {
        return getEntry(name).getTransformation();
    }


    /**
     * Returns cipher block size.
     *
     * @param name  cipher name.
     * @return	block size for the specified cipher.
     */
    public int getBlockSize(String name) {
        return getEntry(name).getKeySize();
    }


    //
    // internals
    //

    private CipherSpec2 getEntry(String name) {
        Assert.isTrue(contains(name), strings[0]);
        return (CipherSpec2) entries.get(name.toUpperCase());
    }

    private static char[] toChars(String s) {
        char keyChars[] = s.toCharArray();
        if(keyChars.length == 1)
            keyChars[0] ^= 0x18;
        return keyChars;
    }

    // decodes an obfuscated string constant with a repeating five-character key
    private static String decodeXor(char st[]) {
        for (int i = 0; i < st.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 24;
                    break;
            }
            st[i] = (char) (st[i] ^ key);
        }
        String s = (new String(st));
        return s.intern();
    }
}
