/*
 * Turns key material into an RSA KeyPairSpec. The salt bytes hold the public part and the
 * cipher-text bytes the private part. DataReader2 reads each part as a type string followed by big
 * integers. Both parts must name the expected key type, compared ignoring case, or Assert.isTrue
 * fails with the shared message. The public part stores the exponent before the modulus, while the
 * private part stores the modulus, the public exponent (read and dropped) and then the private
 * exponent.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * The parser of RSA key file.
 */
public final class RsaKeyParser extends AbstractKeyFileParser {

    /**
     * Three constants built at class load: the assertion message, the format name that also
     * becomes the KeyPairSpec algorithm, and the key type both parts must declare.
     */
    private static final String assertMessage = decodeXor(toChars(""));
    
    private static final String keyAlgorithmName = decodeXor(toChars(""));
    private static final String expectedKeyType = decodeXor(toChars(""));
    
    @Override
    protected String getFormatName() {
        return keyAlgorithmName;
    }

    @Override
    protected KeyPairSpec toKeyHolder(KeyMaterial keyMaterial) throws IOException {
        RSAPublicKeySpec publicKeySpec = parseEnvelope(keyMaterial.getSalt());
        RSAPrivateKeySpec privateKeySpec = parsePrivateKeySpec(keyMaterial.getCipherText());
        return new KeyPairSpec(keyAlgorithmName, publicKeySpec, privateKeySpec);
    }

    private RSAPublicKeySpec parseEnvelope(byte[] data) throws IOException {
        DataReader2 reader = new DataReader2(new ByteArrayInputStream(data));
        String keyType = reader.readString();
        Assert.isTrue(expectedKeyType.equalsIgnoreCase(keyType), assertMessage);
        BigInteger e = reader.readBigInteger();
        BigInteger n = reader.readBigInteger();
        // The exponent was read first, but RSAPublicKeySpec takes the modulus first, so the
        // arguments appear in reverse of the read order.
        return new RSAPublicKeySpec(n, e);
    }

    private RSAPrivateKeySpec parsePrivateKeySpec(byte[] data) throws IOException {
        DataReader2 reader = new DataReader2(new ByteArrayInputStream(data));
        String keyType = reader.readString();
        Assert.isTrue(expectedKeyType.equalsIgnoreCase(keyType), assertMessage);
        BigInteger n = reader.readBigInteger();
        // the public exponent is skipped
        reader.readBigInteger();
        BigInteger d = reader.readBigInteger();
        return new RSAPrivateKeySpec(n, d);
    }
    
    // XOR-decodes an obfuscated string constant
    private static String decodeXor(char[] s) {
        for (int i = 0, max = s.length; i < max; i++) {
            // Each char is XORed with one of five keys chosen by its index mod 5, then interned.
            s[i] ^= (i % 5) == 0 ? 3 : (i % 5) == 1 ? 116 : (i % 5) == 2 ? 109 : (i % 5) == 3 ? 48 : 112;
        }
        return new String(s).intern();
    }
    
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 112;
        }
        return cs;
    }
    
}
