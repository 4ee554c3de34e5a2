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
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;

/**
 * The ssh-dss host key algorithm: DSA keys, SHA-1 signatures of 40 bytes (r and s).
 */
public class DsaKeyCodec extends KeyAlgorithm {

    public static final String SCHEME_NAME = "ssh-dss";
    private static final String CHARSET = "US-ASCII";

    public DsaKeyCodec() {
        super(SCHEME_NAME);
    }

    @Override
    public PublicKey decodePublicKey(byte[] encoded) throws DigestException {
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(encoded);
            checkScheme(in);
            BigInteger p = new BigInteger(LengthPrefixedIO.readBytes(in));
            BigInteger q = new BigInteger(LengthPrefixedIO.readBytes(in));
            BigInteger g = new BigInteger(LengthPrefixedIO.readBytes(in));
            BigInteger y = new BigInteger(LengthPrefixedIO.readBytes(in));
            return KeyFactory.getInstance("DSA").generatePublic(new DSAPublicKeySpec(y, p, q, g));
        } catch (DigestException e) {
            throw e;
        } catch (Exception e) {
            throw new DigestException(e);
        }
    }

    @Override
    public byte[] encodePublicKey(PublicKey publicKey) throws DigestException {
        Assert.isTrue(publicKey instanceof DSAPublicKey, SCHEME_NAME);
        DSAPublicKey key = (DSAPublicKey) publicKey;
        DSAParams params = key.getParams();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            LengthPrefixedIO.writeBytes(SCHEME_NAME.getBytes(CHARSET), out);
            LengthPrefixedIO.writeBytes(params.getP().toByteArray(), out);
            LengthPrefixedIO.writeBytes(params.getQ().toByteArray(), out);
            LengthPrefixedIO.writeBytes(params.getG().toByteArray(), out);
            LengthPrefixedIO.writeBytes(key.getY().toByteArray(), out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new DigestException(e);
        }
    }

    @Override
    public byte[] encrypt(byte[] encoded) throws DigestException {
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(encoded);
            checkScheme(in);
            return LengthPrefixedIO.readBytes(in);
        } catch (DigestException e) {
            throw e;
        } catch (Exception e) {
            throw new DigestException(e);
        }
    }

    @Override
    public byte[] sign(byte[] data, PrivateKey privateKey) throws DigestException {
        try {
            Signature signature = Signature.getInstance("SHA1withDSA");
            signature.initSign(privateKey);
            signature.update(data);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            LengthPrefixedIO.writeBytes(SCHEME_NAME.getBytes(CHARSET), out);
            LengthPrefixedIO.writeBytes(toRaw(signature.sign()), out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new DigestException(e);
        }
    }

    @Override
    public void verify(byte[] raw, byte[] data, PublicKey publicKey) throws DigestException {
        boolean valid;
        try {
            Signature signature = Signature.getInstance("SHA1withDSA");
            signature.initVerify(publicKey);
            signature.update(data);
            valid = signature.verify(toDer(raw));
        } catch (Exception e) {
            throw new DigestException(e);
        }
        if (!valid) {
            throw new DigestException("Bad " + SCHEME_NAME + " signature");
        }
    }

    @Override
    public KeyPair generateKeyPair2() throws DigestException {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new DigestException(e);
        }
    }

    private void checkScheme(ByteArrayInputStream in) throws Exception {
        if (!SCHEME_NAME.equals(new String(LengthPrefixedIO.readBytes(in), CHARSET))) {
            throw new DigestException("Not a " + SCHEME_NAME + " key or signature");
        }
    }

    /** DER sequence of two integers to r and s of 20 bytes each. */
    private static byte[] toRaw(byte[] der) {
        int rLength = der[3];
        BigInteger r = new BigInteger(copy(der, 4, rLength));
        int sLength = der[5 + rLength];
        BigInteger s = new BigInteger(copy(der, 6 + rLength, sLength));
        byte[] raw = new byte[40];
        place(r, raw, 0);
        place(s, raw, 20);
        return raw;
    }

    /** r and s of 20 bytes each to a DER sequence of two integers. */
    private static byte[] toDer(byte[] raw) {
        byte[] r = new BigInteger(1, copy(raw, 0, 20)).toByteArray();
        byte[] s = new BigInteger(1, copy(raw, 20, 20)).toByteArray();
        byte[] der = new byte[6 + r.length + s.length];
        der[0] = 0x30;
        der[1] = (byte) (4 + r.length + s.length);
        der[2] = 0x02;
        der[3] = (byte) r.length;
        System.arraycopy(r, 0, der, 4, r.length);
        der[4 + r.length] = 0x02;
        der[5 + r.length] = (byte) s.length;
        System.arraycopy(s, 0, der, 6 + r.length, s.length);
        return der;
    }

    private static byte[] copy(byte[] data, int offset, int length) {
        byte[] result = new byte[length];
        System.arraycopy(data, offset, result, 0, length);
        return result;
    }

    private static void place(BigInteger value, byte[] target, int offset) {
        byte[] bytes = value.toByteArray();
        int length = Math.min(bytes.length, 20);
        System.arraycopy(bytes, bytes.length - length, target, offset + 20 - length, length);
    }
}
