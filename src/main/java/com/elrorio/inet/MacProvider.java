package com.elrorio.inet;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Describes and defines a message authentication code.
 */
public class MacProvider {

    /**
     * The <code>String</code> name of the algorithm.
     */
    public String algorithm;

    /**
     * The <code>int</code> key size.
     */
    public int keySize;

    final AlgorithmRegistry owner;

    private static final String strings= decodeString(decodeChars(""));

    /**
     * Creates a new instance of <code>MacProvider</code> with the
     * supplied owner, algorithm, and key size.
     *
     * @param algorithmRegistry The algorithm registry.
     * @param algorithmName The algorithm.
     * @param keyLength The key size.
     */
    public MacProvider(AlgorithmRegistry algorithmRegistry, String algorithmName, int keyLength) {
        owner= algorithmRegistry;
        algorithm= algorithmName;
        keySize= keyLength;
    }

    /**
     * Creates a new initialized <code>Mac</code> object with the supplied key
     * bytes.
     *
     * @param keyBytes The key bytes.
     *
     * @return Mac A new Mac object.
     *
     * @exception DigestException If there was a problem.
     */
    public Mac createMac(byte[] keyBytes) throws DigestException {
        if (algorithm.equals(strings)) {
            return new NullMac();
        }

        try {
            Mac mac= (AlgorithmRegistry.nameOf(owner) != null) ? Mac.getInstance(algorithm, AlgorithmRegistry.nameOf(owner)) : Mac.getInstance(algorithm);
            initMac(mac, keyBytes);

            return mac;
        } catch (Exception exc) {
            throw new DigestException(exc);
        }
    }

    private void initMac(Mac mac, byte[] keyBytes) throws Exception {
        SecretKey nativeSecretKey= new SecretKeySpec(keyBytes, mac.getAlgorithm());
        mac.init(nativeSecretKey);
    }

    private static char[] decodeChars(String chars) {
        char[] result= chars.toCharArray();

        if (result.length == 1) {
            result[0] = (char)(result[0] ^ 2);
        }
        return result;
    }

    private static String decodeString(char[] encodedString) {
        char[] chars= encodedString;

        int length = chars.length;
        for (int i = 0; (length = length) > i; ++i) {
            char key = 0;
            switch(i % 5) {
            case 0: key=42; break;
            case 1: key=47; break;
            case 2: key=65; break;
            case 3: key=22; break;
            default: key=2; break;
            }
            chars[i]= (char)(chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
