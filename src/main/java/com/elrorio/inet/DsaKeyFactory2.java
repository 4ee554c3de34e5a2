/*
 * Builds DSA public and private key specs from a KeyMaterial, where the salt bytes carry the
 * public record and the cipher text bytes carry the private record. Each record is read with
 * DataReader2 as a header string followed by big integers. toKeyHolder parses the public record
 * first because the private spec takes its p, q and g from it, then wraps both in a KeyPairSpec
 * under algorithmName.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

/**
 * Parses DSA key pairs.
 */
public final class DsaKeyFactory2 extends AbstractKeyFileParser {

    private static final String strings= decodeXor(toChars(""));

    private static final String algorithmName= decodeXor(toChars(""));

    private static final String headerName= decodeXor(toChars(""));

    @Override
    protected String getFormatName() {
        return algorithmName;
    }


    @Override
    protected KeyPairSpec toKeyHolder(KeyMaterial key) throws IOException {
        // The public part must come first; parsePrivateKey needs it for the domain parameters.
        DSAPublicKeySpec nativePublic= parseEnvelope(key.getSalt());
        DSAPrivateKeySpec nativePrivate= parsePrivateKey(key.getCipherText(), nativePublic);
        return new KeyPairSpec(algorithmName, nativePublic, nativePrivate);
    }

    private DSAPublicKeySpec parseEnvelope(byte[] data) throws IOException {
        DataReader2 reader= new DataReader2(new ByteArrayInputStream(data));

        String header= reader.readString();
        // The header is compared case-insensitively, and a mismatch fails the assertion before any
        // integer is read.
        Assert.isTrue(headerName.equalsIgnoreCase(header), strings);

        BigInteger p= reader.readBigInteger();
        BigInteger q= reader.readBigInteger();
        BigInteger g= reader.readBigInteger();
        BigInteger y= reader.readBigInteger();

        // The stream order is p, q, g, y, but DSAPublicKeySpec takes y first.
        return new DSAPublicKeySpec(y, p, q, g);
    }

    private DSAPrivateKeySpec parsePrivateKey(byte[] data, DSAPublicKeySpec nativePublic) throws IOException {
        DataReader2 reader= new DataReader2(new ByteArrayInputStream(data));

        String header= reader.readString();
        Assert.isTrue(headerName.equalsIgnoreCase(header), strings);

        // p, q and g are taken from the public key
        reader.readBigInteger();
        reader.readBigInteger();
        reader.readBigInteger();
        // The three skipped values still have to be consumed, since x is the fourth integer in the
        // record.
        BigInteger x= reader.readBigInteger();

        return new DSAPrivateKeySpec(x, nativePublic.getP(), nativePublic.getQ(), nativePublic.getG());
    }

    private static char[] toChars(String chars) {
        char[] result= chars.toCharArray();

        // Only a one-character input gets this extra XOR; longer input passes through unchanged.
        if (result.length == 1) {
            result[0] = (char)(result[0] ^ 79);
        }
        return result;
    }

    private static String decodeXor(char[] chars) {
        char[] cryptChars= chars;

        int length = cryptChars.length;
        // Each character is XORed in place with a key chosen by i % 5, so the caller's array is
        // modified.
        for (int i = 0; (length = length) > i; ++i) {
            char key = 0;
            switch(i % 5) {
            case 0: key=112; break;
            case 1: key=119; break;
            case 2: key=38; break;
            case 3: key=116; break;
            default: key=79; break;
            }
            cryptChars[i]= (char)(cryptChars[i] ^ key);
        }

        return new String(cryptChars).intern();
    }
}
