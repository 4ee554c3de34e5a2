/*
 * Reads a DSA key pair from the decrypted payload of an EncryptedSecret, acting as the
 * DSA-specific reader for AbstractKeyPairReader. readKeyData walks the payload as a sequence of
 * tagged integers, discarding each tag byte and the leading version. It then builds public and
 * private key specs that share p, q and g.
 */
package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

/**
 * Class for reading DSA keys
 */
public class DsaKeyReader extends AbstractKeyPairReader {

    private static final String keyAlgorithmName = decodeString(xorChars(""));

    @Override
    protected String getKeyType() {
        return keyAlgorithmName;
    }

    @Override
    protected KeyPairSpec readKeyData(EncryptedSecret keyData) throws IOException {
        int state = KeyPairSpec.instanceCount;

        DataReader3 reader = new DataReader3(new ByteArrayInputStream(keyData.getPayload()));
        // The outer sequence tag and its length are consumed but not checked, so fields are found
        // by position alone.
        reader.readUnsignedByte();
        reader.readLength();
        reader.readUnsignedByte();
        // skip the seq version
        reader.readBigInteger();
        reader.readUnsignedByte();
        // The field order is fixed: p, q and g, then public Y and private X. Each field is
        // preceded by a one-byte tag that is read and discarded.
        BigInteger p = reader.readBigInteger();
        reader.readUnsignedByte();
        BigInteger q = reader.readBigInteger();
        reader.readUnsignedByte();
        BigInteger g = reader.readBigInteger();
        reader.readUnsignedByte();
        BigInteger Y = reader.readBigInteger();
        reader.readUnsignedByte();
        BigInteger X = reader.readBigInteger();
        // Y goes into the public spec and X into the private spec, and both take the same p, q and
        // g.
        KeyPairSpec result = new KeyPairSpec(
                keyAlgorithmName,
                new DSAPublicKeySpec(Y, p, q, g),
                new DSAPrivateKeySpec(X, p, q, g));
        if (state != 0) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
        return result;
    }

    private static char[] xorChars(final String src)
    {
        final char[] chars = src.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 30;
        return chars;
    }

    private static String decodeString(final char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            switch (i % 5)
            {
                case 0:
                    chars[i] ^= 16;
                    break;
                case 1:
                    chars[i] ^= 85;
                    break;
                case 2:
                    chars[i] ^= 77;
                    break;
                case 3:
                    chars[i] ^= 64;
                    break;
                default:
                    chars[i] ^= 30;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
