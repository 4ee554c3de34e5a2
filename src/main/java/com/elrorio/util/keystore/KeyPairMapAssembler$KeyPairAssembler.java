/*
 * Writes a key pair as two length-prefixed byte blocks through Data, the public key's encoding and
 * then the private key's, and reads them back in the same order. Reading rebuilds the public key
 * from an X.509 spec and the private key from a PKCS#8 spec. Each is tried with the algorithm name
 * at index 1, then index 0. A factory failure for a name gives null so the next name is tried; if
 * both fail, the restore method returns null rather than throwing.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Assembler utility for a key pair.
 */
public class KeyPairMapAssembler$KeyPairAssembler {

    private static final String[] algorithms = new String[] {
        decodeToString(decodeToChars("")),
        decodeToString(decodeToChars(""))
    };

    private KeyPairMapAssembler$KeyPairAssembler() {}

    /**
     * Writes a key pair to an output stream.
     * @param keyPair key pair
     * @param output output stream
     * @throws IOException
     */
    public static void write(KeyPair keyPair, OutputStream output) throws IOException {

        // The public key must come first, because read() takes the first block as the public key.
        Data.writeValue(keyPair.getPublic().getEncoded(), output);

        Data.writeValue(keyPair.getPrivate().getEncoded(), output);
    }

    /**
     * Reads a key pair from an input stream.
     * @param input input stream
     * @return key pair
     * @throws IOException
     */
    public static KeyPair read(InputStream input) throws IOException {

        // The read order has to match write(): public block, then private block.
        PublicKey publicKey = restorePublicKey(Data.readValue(input));

        PrivateKey privateKey = restorePrivateKey(Data.readValue(input));

        return new KeyPair(publicKey, privateKey);
    }

    private static PublicKey restorePublicKey(byte[] data) throws IOException {

        try {

            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(data);

            // A null result means this algorithm name could not build a key from the spec, so the
            // other name is tried next.
            PublicKey key = generateKey(keySpec, algorithms[1]);

            if (key == null) {

                key = generateKey(keySpec, algorithms[0]);
            }

            return key;
        }

        catch (Exception exception) {
            // Wraps failures that escape generateKey, such as the spec constructor rejecting null
            // data, as an IOException.
            throw IOTools.ioException(exception);
        }
    }

    /**
     * Every exception, whether an unknown algorithm or a mismatched spec, becomes null, which lets
     * the restore methods fall back to the other name.
     */
    private static PublicKey generateKey(KeySpec keySpec, String algorithm) {

        try {

            return KeyFactory.getInstance(algorithm).generatePublic(keySpec);
        }

        catch (Exception exception) {

            return null;
        }
    }

    private static PrivateKey restorePrivateKey(byte[] data) throws IOException {

        try {

            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(data);

            // Uses the same index order as restorePublicKey, so both keys of a pair are tried with
            // the same names in turn.
            PrivateKey key = getPrivateKey(keySpec, algorithms[1]);

            if (key == null) {

                key = getPrivateKey(keySpec, algorithms[0]);
            }

            return key;
        }

        catch (Exception exception) {
            throw IOTools.ioException(exception);
        }
    }

    private static PrivateKey getPrivateKey(PKCS8EncodedKeySpec keySpec, String algorithm) {

        try {

            return KeyFactory.getInstance(algorithm).generatePrivate(keySpec);
        }

        catch (Exception exception) {

            return null;
        }
    }

    private static char[] decodeToChars(
        String encoded) {

        char[] chars = encoded.toCharArray();

        // Only a one-character input gets this extra XOR, and it is applied before
        // decodeToString's per-index XOR.
        if (chars.length == 1) {

            chars[0] ^= 13;
        }

        return chars;
    }

    private static String decodeToString(char[] chars) {

        for (int i = 0, j, length = chars.length; i < length; i++) {

            // The XOR value depends on the index modulo 5, so the pattern repeats every five
            // characters.
            switch (i % 5) {

                case 0:
                    j = 40;
                    break;

                case 1:
                    j = 97;
                    break;

                case 2:
                    j = 107;
                    break;

                case 3:
                    j = 115;
                    break;

                default:
                    j = 13;
                    break;
            }

            chars[i] = (char)(chars[i] ^ j);
        }

        return new String(chars).intern();
    }

}
