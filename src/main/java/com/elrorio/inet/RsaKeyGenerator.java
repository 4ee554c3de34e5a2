/*
 * Builds an RSA key pair from the payload of an EncryptedSecret, returning the public and private
 * parts as specs in a KeyPairSpec under the key type this class reports.
 */
package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RsaKeyGenerator extends AbstractKeyPairReader {

    /**
     * Set once in the static block; used as the reported key type and as the algorithm name of
     * every KeyPairSpec returned.
     */
    private static final String ALGORITHM;
    
    static {
        final char[] ref = decodeChars("");
        ALGORITHM = decodeString(ref);
    }

    @Override
    protected String getKeyType() {
        return ALGORITHM;
    }

    /**
     * The payload holds one byte array, which in turn holds three big integers in fixed order:
     * public exponent, private exponent, then modulus. Both specs share the modulus. Reading stops
     * after the third integer, so any bytes after it are ignored.
     */
    @Override
    protected KeyPairSpec readKeyData(EncryptedSecret token) throws IOException {
        boolean previousFlag = AbstractEvent.toggled;
        DataReader4 reader = new DataReader4(new ByteArrayInputStream(token.getPayload()));
        DataReader4 subReader = new DataReader4(
                new ByteArrayInputStream(reader.readByteArray())
        );
        BigInteger publicExponent = subReader.readBigInteger();
        BigInteger privateExponent = subReader.readBigInteger();
        BigInteger modulus = subReader.readBigInteger();

        RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(modulus, publicExponent);
        RSAPrivateKeySpec privateKeySpec = new RSAPrivateKeySpec(modulus, privateExponent);

        KeyPairSpec keyPairSpec = new KeyPairSpec(ALGORITHM, publicKeySpec, privateKeySpec);
        if (AbstractEvent.toggled) {
            AbstractEvent.toggled = !previousFlag;
        }
        return keyPairSpec;
    }

    /**
     * A one-character input has that char XORed with 98, and input of any other length comes back
     * unchanged.
     */
    private static char[] decodeChars(String toDecode) {
        char[] chars = toDecode.toCharArray();
        if (chars.length == 1) {
            int n = 0;
            chars[n] = (char)(chars[n] ^ 98);
        }
        return chars;
    }

    /**
     * Overwrites each char in place, XORing it with one of five fixed values chosen by index mod
     * 5, and returns the interned string.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;
        int index = 0;
        while (length > index) {
            char[] target = chars;
            int position = index;
            target[position] = (char)(target[position] ^ switch (index % 5) {
                case 0: {
                    yield 119;
                }
                case 1: {
                    yield 82;
                }
                case 2: {
                    yield 88;
                }
                case 3: {
                    yield 31;
                }
                default: {
                    yield 98;
                }
            });
            ++index;
        }
        return new String(chars).intern();
    }
}
