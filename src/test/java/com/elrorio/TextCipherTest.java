package com.elrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.junit.Test;

public class TextCipherTest {

    private static CipherKey key(final BigInteger exponent, final BigInteger modulus) {
        return new CipherKey() {
            public BigInteger getFirst() {
                return exponent;
            }

            public BigInteger getSecond() {
                return modulus;
            }
        };
    }

    @Test
    public void textEncryptedWithThePublicPartIsReadWithThePrivatePart() {
        SecureRandom random = new SecureRandom();
        BigInteger p = BigInteger.probablePrime(200, random);
        BigInteger q = BigInteger.probablePrime(200, random);
        BigInteger phi = p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE));
        BigInteger e = BigInteger.valueOf(65537);
        BigInteger d = e.modInverse(phi);
        BigInteger n = p.multiply(q);
        TextCipher cipher = new TextCipher();
        String encrypted = cipher.encrypt("Transfer 42", key(e, n));
        assertFalse(encrypted.contains("Transfer"));
        assertEquals("Transfer 42", cipher.decrypt(encrypted, key(d, n)));
    }
}
