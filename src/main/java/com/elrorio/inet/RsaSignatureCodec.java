/*
 * Encodes and decodes RSA public keys, signs and verifies data, and generates key pairs through
 * the standard java.security factories. Encoded keys and signatures are length-prefixed blocks
 * that start with the scheme name, and every parser checks that name first. encodePublicKey and
 * decodePublicKey are inverses, and encrypt undoes the framing that sign adds. Exceptions raised
 * inside each operation are rethrown wrapped in DigestException.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

public class RsaSignatureCodec extends KeyAlgorithm {
    public static final String KEY_FACTORY_ALGORITHM = RsaSignatureCodec.unscrambleString(RsaSignatureCodec.toXorChars(""));
    public static final String SCHEME_NAME = RsaSignatureCodec.unscrambleString(RsaSignatureCodec.toXorChars(""));
    private static final String SIGNATURE_ALGORITHM = RsaSignatureCodec.unscrambleString(RsaSignatureCodec.toXorChars(""));
    /**
     * Fixed strings: index 1 names the charset for the scheme name, 0 and 2 are assertion
     * messages, and 3 is the verification failure text.
     */
    private static final String[] messages = new String[]{RsaSignatureCodec.unscrambleString(RsaSignatureCodec.toXorChars("")), RsaSignatureCodec.unscrambleString(RsaSignatureCodec.toXorChars("")), RsaSignatureCodec.unscrambleString(RsaSignatureCodec.toXorChars("")), RsaSignatureCodec.unscrambleString(RsaSignatureCodec.toXorChars(""))};

    public RsaSignatureCodec() {
        super(SCHEME_NAME);
    }

    /**
     * Checks that the leading name equals SCHEME_NAME, then reads the exponent before the modulus,
     * matching encodePublicKey; note that RSAPublicKeySpec takes the modulus first. Each integer
     * is parsed as signed two's-complement bytes, the form BigInteger.toByteArray writes.
     */
    @Override
    public PublicKey decodePublicKey(byte[] encoded) throws DigestException {
        RSAPublicKeySpec rsaPublicKeySpec;
        Assert.notNull(encoded);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(encoded);
        try {
            Assert.isTrue(new String(LengthPrefixedIO.readBytes(byteArrayInputStream), messages[1]).equals(SCHEME_NAME), messages[2]);
            BigInteger exponent = new BigInteger(LengthPrefixedIO.readBytes(byteArrayInputStream));
            rsaPublicKeySpec = new RSAPublicKeySpec(new BigInteger(LengthPrefixedIO.readBytes(byteArrayInputStream)), exponent);
            return KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(rsaPublicKeySpec);
        } catch (Exception exception) {
            throw new DigestException(exception);
        }
    }

    /**
     * Rejects any key that is not an RSAPublicKey, then writes the name, public exponent and
     * modulus as three length-prefixed blocks. toByteArray gives the shortest two's-complement
     * form, so a modulus with its top bit set gains a leading zero byte that keeps it positive
     * when read back.
     */
    @Override
    public byte[] encodePublicKey(PublicKey publicKey) throws DigestException {
        Assert.isTrue(publicKey instanceof RSAPublicKey, messages[0]);
        RSAPublicKey rsaPublicKey = (RSAPublicKey)publicKey;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            LengthPrefixedIO.writeBytes(SCHEME_NAME.getBytes(messages[1]), byteArrayOutputStream);
            LengthPrefixedIO.writeBytes(rsaPublicKey.getPublicExponent().toByteArray(), byteArrayOutputStream);
            LengthPrefixedIO.writeBytes(rsaPublicKey.getModulus().toByteArray(), byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
        } catch (Exception exception) {
            throw new DigestException(exception);
        }
    }

    /**
     * Does no cipher work: it checks the scheme name at the head of a framed blob and returns the
     * second block unchanged. Applied to sign's output, that yields the raw signature.
     */
    @Override
    public byte[] encrypt(byte[] encoded) throws DigestException {
        Assert.notNull(encoded);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(encoded);
        try {
            Assert.isTrue(new String(LengthPrefixedIO.readBytes(byteArrayInputStream), messages[1]).equals(SCHEME_NAME), messages[2]);
            return LengthPrefixedIO.readBytes(byteArrayInputStream);
        } catch (Exception exception) {
            throw new DigestException(exception);
        }
    }

    /**
     * Signs the data with the private key, then frames the raw signature after the scheme name,
     * giving two length-prefixed blocks.
     */
    @Override
    public byte[] sign(byte[] data, PrivateKey privateKey) throws DigestException {
        Assert.notNull(data);
        Assert.notNull(privateKey);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
            signature.initSign(privateKey);
            signature.update(data);
            byte[] signatureBytes = signature.sign();
            LengthPrefixedIO.writeBytes(SCHEME_NAME.getBytes(messages[1]), byteArrayOutputStream);
            LengthPrefixedIO.writeBytes(signatureBytes, byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
        } catch (Exception exception) {
            throw new DigestException(exception);
        }
    }

    /**
     * Expects the raw signature, not sign's framed output, so a framed blob must be unwrapped
     * first, for example with encrypt. A mismatch raises DigestException with messages[3].
     */
    @Override
    public void verify(byte[] signatureBytes, byte[] data, PublicKey publicKey) throws DigestException {
        try {
            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
            signature.initVerify(publicKey);
            signature.update(data);
            if (!signature.verify(signatureBytes)) {
                throw new DigestException(messages[3]);
            }
        } catch (Exception exception) {
            throw new DigestException(exception);
        }
    }

    /**
     * The generator is not initialized here, so the key size and randomness are the provider's
     * defaults.
     */
    @Override
    public KeyPair generateKeyPair2() throws DigestException {
        try {
            return KeyPairGenerator.getInstance(KEY_FACTORY_ALGORITHM).generateKeyPair();
        } catch (Exception exception) {
            throw new DigestException(exception);
        }
    }

    /**
     * A one-character input has that char XORed with 97, and input of any other length comes back
     * unchanged.
     */
    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 97);
        }
        return chars;
    }

    /**
     * Overwrites each char in place, XORing it with one of five fixed values chosen by index mod
     * 5, and returns the interned string.
     */
    private static String unscrambleString(char[] chars) {
        char[] buffer = chars;
        int length = buffer.length;
        int index = 0;
        while (length > index) {
            char[] target = buffer;
            int position = index;
            target[position] = (char)(target[position] ^ switch (index % 5) {
                case 0: {
                    yield 101;
                }
                case 1: {
                    yield 59;
                }
                case 2: {
                    yield 93;
                }
                case 3: {
                    yield 35;
                }
                default: {
                    yield 97;
                }
            });
            ++index;
        }
        return new String(buffer).intern();
    }
}
