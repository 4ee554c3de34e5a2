package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RsaKeyParser2 extends AbstractPemKeyReader {

    private static final String privateKeyAlgorithm = decodeString(decodeChars(""));
    private static final String algorithm = decodeString(decodeChars(""));
    private static final String assertMessage = decodeString(decodeChars(""));

    @Override
    protected KeyPairSpec parseBlock(SecretKeyRecord block) throws IOException {
        RSAPublicKeySpec publicKey = parseText(block.getKey());
        RSAPrivateKeySpec privateKey = parsePrivateKey(block.getPayload(), publicKey);
        return new KeyPairSpec(privateKeyAlgorithm, publicKey, privateKey);
    }

    @Override
    protected String getKeyType() {
        return algorithm;
    }

    private RSAPublicKeySpec parseText(byte[] block) throws IOException {
        DataReader2 reader = new DataReader2(new ByteArrayInputStream(block));

        String algorithm = reader.readString();
        Assert.isTrue(RsaKeyParser2.algorithm.equalsIgnoreCase(algorithm), assertMessage);

        BigInteger e = reader.readBigInteger();
        BigInteger n = reader.readBigInteger();

        return new RSAPublicKeySpec(n, e);
    }

    private RSAPrivateKeySpec parsePrivateKey(byte[] block, RSAPublicKeySpec keySpec) throws IOException {
        DataReader2 reader = new DataReader2(new ByteArrayInputStream(block));

        BigInteger d = reader.readBigInteger();
        BigInteger p = reader.readBigInteger();
        BigInteger q = reader.readBigInteger();
        BigInteger u = reader.readBigInteger();

        BigInteger p1 = p.subtract(BigInteger.ONE);
        BigInteger q1 = q.subtract(BigInteger.ONE);
        BigInteger dmp1 = d.mod(p1);
        byte[] exponentBytes = dmp1.toByteArray();

        BigInteger dmq1 = d.mod(q1);
        byte[] exponentBytes2 = dmq1.toByteArray();

        return new RSAPrivateKeySpec(keySpec.getModulus(), d);
    }

    private static char[] decodeChars(String key) {
        char[] chars = key.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x2C;
        }

        return chars;
    }

    private static String decodeString(char[] chars) {
        char[] decodedChars = chars;
        for (int i = 0, l = decodedChars.length; l > i; i++) {
            char ch = decodedChars[i];

            int key;
            switch (i % 5) {
                case 0:
                    key = 0x0D;
                    break;
                case 1:
                    key = 0x65;
                    break;
                case 2:
                    key = 0x07;
                    break;
                case 3:
                    key = 0x62;
                    break;
                default:
                    key = 0x2C;
                    break;
            }

            decodedChars[i] = (char) (ch ^ key);
        }

        return new String(decodedChars).intern();
    }
}
