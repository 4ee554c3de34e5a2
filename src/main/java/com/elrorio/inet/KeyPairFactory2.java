/*
 * Turns a stored key record into DSA public and private key specs: the key blob of the record
 * supplies a format name and the values p, q, g and y, and its payload supplies x. parseBlock
 * calls parsePublicKey first because parsePrivateKey copies p, q and g from the public spec, so
 * the two specs it builds always share domain parameters. Both are wrapped in a KeyPairSpec named
 * by ALGORITHM.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

/**
 * Creates DSA key pair instances from stored blocks.
 *
 */
public class KeyPairFactory2 extends AbstractPemKeyReader {

    private static final String ALGORITHM;

    private static final String FORMAT_NAME;

    /**
     * Passed to Assert.isTrue together with the format-name check.
     */
    private static final String strings = decode(toChars(""));

    static {
        FORMAT_NAME = decode(toChars(""));
        ALGORITHM = decode(toChars(""));
    }

    @Override
    protected KeyPairSpec parseBlock(final SecretKeyRecord block)
            throws IOException {
        DSAPublicKeySpec publicKeySpec = parsePublicKey(block.getKey());
        DSAPrivateKeySpec privateKeySpec = parsePrivateKey(block.getPayload(),
                publicKeySpec);

        return new KeyPairSpec(ALGORITHM, publicKeySpec, privateKeySpec);
    }

    @Override
    protected String getKeyType() {
        return FORMAT_NAME;
    }

    protected DSAPublicKeySpec parsePublicKey(final byte[] key)
            throws IOException {
        DataReader2 reader = new DataReader2(new ByteArrayInputStream(key));
        String format = reader.readString();

        // The blob must start with a string equal to FORMAT_NAME, ignoring case, before any number
        // is read.
        Assert.isTrue(FORMAT_NAME.equalsIgnoreCase(format), strings);

        // Values are read in stored order p, q, g, y, while the DSAPublicKeySpec constructor takes
        // y first.
        BigInteger p = reader.readBigInteger();
        BigInteger q = reader.readBigInteger();
        BigInteger g = reader.readBigInteger();
        BigInteger y = reader.readBigInteger();

        return new DSAPublicKeySpec(y, p, q, g);
    }

    protected DSAPrivateKeySpec parsePrivateKey(final byte[] payload,
        final DSAPublicKeySpec publicKeySpec) throws IOException {

        DataReader2 reader = new DataReader2(new ByteArrayInputStream(payload));
        // Only x is read from the payload; any bytes after it are left unread.
        BigInteger x = reader.readBigInteger();

        return new DSAPrivateKeySpec(x, publicKeySpec.getP(),
                publicKeySpec.getQ(), publicKeySpec.getG());
    }

    /**
     * XORs the character of a one-character string with 14; strings of any other length pass
     * through unchanged.
     */
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 14;
        }
        return cs;
    }

    /**
     * XORs each character in place with a key chosen by index modulo 5, then interns the result.
     */
    private static String decode(char[] cs) {
        for (int i = 0, len = cs.length; i < len; i++) {
            char[] arr = cs;
            int k = i;
            switch (i % 5) {
                case 0:
                    arr[k] = (char) (cs[k] ^ 66);
                    break;
                case 1:
                    arr[k] = (char) (cs[k] ^ 61);
                    break;
                case 2:
                    arr[k] = (char) (cs[k] ^ 27);
                    break;
                case 3:
                    arr[k] = (char) (cs[k] ^ 80);
                    break;
                default:
                    arr[k] = (char) (cs[k] ^ 14);
                    break;
            }
        }
        return new String(cs).intern();
    }
}
