/*
 * Holds a named key's bytes and a payload together with the cipher transform that produced the
 * payload, where the NONE transform marks plain data. decrypt and encrypt leave this instance
 * unchanged; they run a Cipher from the CipherRegistry over the payload and return a new
 * EncryptedSecret with the same name, algorithm and key bytes. Byte arrays are copied on the way
 * in and out.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import javax.crypto.Cipher;

public class EncryptedSecret {
    /**
     * Transform value meaning the payload is unencrypted; isEncrypted compares against it
     * case-insensitively and decrypt stamps it on its result.
     */
    public static final String NONE =
       decode(prepare("")); //$NON-NLS-1$
    private final String name;
    private final String algorithm;
    private final String transform;
    private final byte[] keyBytes;
    private final byte[] payload;

    public EncryptedSecret(String name, String algorithm, String transform, byte[] keyBytes, byte[] payload) {
        Assert.isValidString(name);
        Assert.notNull(algorithm);
        Assert.isValidString(transform);
        Assert.notNull(keyBytes);
        Assert.notNull(payload);

        this.name = name;
        this.algorithm = algorithm;
        this.transform = transform;
        // The copies keep later changes to the caller's arrays from reaching this object; the
        // getters clone again for the same reason.
        this.keyBytes = (byte[]) keyBytes.clone();
        this.payload = (byte[]) payload.clone();
    }

    public String getName() {
        return name;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public boolean isEncrypted() {
        return !transform.equalsIgnoreCase(EncryptedSecret.NONE);
    }

    public String getTransform() {
        return transform;
    }

    public byte[] getKeyBytes() {
        return (byte[]) keyBytes.clone();
    }

    public byte[] getPayload() {
        return (byte[]) payload.clone();
    }

    public EncryptedSecret decrypt(CipherRegistry registry, CipherParams params)
                            throws DigestException {
        Assert.notNull(registry);
        Assert.notNull(params);

        // A secret that is already plain is returned as is, with no cipher created.
        if (!isEncrypted()) return this;

        try {
            Cipher cipher = registry.createDecryptCipher(transform, params);
            byte[] newPayload = cipher.doFinal(payload);

            return new EncryptedSecret(name, algorithm, EncryptedSecret.NONE,
                                          keyBytes, newPayload);
        } catch (Exception ex) {
            // Any failure from cipher creation or doFinal is rethrown as DigestException built
            // from the original message only.
            throw new DigestException(ex.getMessage());
        }
    }

    public EncryptedSecret encrypt(String transform, CipherRegistry registry,
                                   CipherParams params)
                            throws DigestException {
        Assert.isValidString(transform);
        Assert.notNull(registry);
        Assert.notNull(params);

        try {
            // The payload is run through the new transform whatever its current state, and the
            // result records only the new transform.
            Cipher cipher = registry.createEncryptCipher(transform, params);
            byte[] newPayload = cipher.doFinal(payload);

            return new EncryptedSecret(name, algorithm, transform, keyBytes,
                                       newPayload);
        } catch (Exception ex) {
            throw new DigestException(ex.getMessage());
        }
    }

    @Override
    public String toString() {
        // One of two label strings follows the name, chosen by isEncrypted.
        return name + strings[2] +
               (isEncrypted() ? strings[1] : strings[0]);
    }

    private static final String[] strings =
        { decode(prepare("")), //$NON-NLS-1$
                                decode(prepare("")), //$NON-NLS-1$
                                decode(prepare(""))  //$NON-NLS-1$
    };

    /**
     * Turns a masked constant into characters; a single character gets an extra XOR.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character constant is XORed with 0x6d here and then again with the index-0 key
            // in decode.
            chars[0] ^= 0x6d;
        }
        return chars;
    }

    /**
     * Unmasks an XOR-masked string constant.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters by i % 5; index 7, for example, gives 7 % 5 =
            // 2 and key 11.
            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning lets equal decoded constants share one String instance.
        return new String(chars).intern();
    }
}
