/*
 * Parses RSA key material from an EncryptedSecret's key bytes. It reads a header byte and a
 * length, then four fields, each a type byte plus a big integer. It builds a KeyPairSpec from the
 * second field (modulus), the third (public exponent) and the fourth (private exponent).
 * getKeyType returns a name built once at class load.
 */
package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RsaKeyReader extends AbstractKeyPairReader {

    private static final String NAME = decodeString(xorChars(""));

    protected String getKeyType() {
        return NAME;
    }


    protected KeyPairSpec readKeyData(EncryptedSecret encryptedSecret) throws IOException {
        int guard = AbstractKeyPairReader.loopGuard;
        byte[] payload = encryptedSecret.getKeyBytes();
        ByteArrayInputStream in = new ByteArrayInputStream(payload);
        DataReader3 reader = new DataReader3(in);

        // The header and type bytes, and the first integer, are read only to move the reader
        // forward. Their values do not affect the result.
        int objectDesignator = reader.readUnsignedByte();
        int objectLength = reader.readLength();

        int dataType1 = reader.readUnsignedByte();
        BigInteger ml1 = reader.readBigInteger();

        int dataType2 = reader.readUnsignedByte();
        BigInteger modulus = reader.readBigInteger();

        int dataType3 = reader.readUnsignedByte();
        BigInteger publicExponent = reader.readBigInteger();

        int dataType4 = reader.readUnsignedByte();
        BigInteger secretExponent = reader.readBigInteger();

        // Both specs share the same modulus, so the public and private halves describe one key
        // pair.
        KeyPairSpec keyPairSpec = new KeyPairSpec(
                NAME,
                new RSAPublicKeySpec(modulus, publicExponent),
                new RSAPrivateKeySpec(modulus, secretExponent)
        );

        // The shared static loopGuard is incremented, but only while AbstractEvent.toggled is set.
        // The increment applies to the value read when the method started.
        if (AbstractEvent.toggled) {
            guard++;
            AbstractKeyPairReader.loopGuard = guard;
        }

        return keyPairSpec;
    }

    /**
     * Only a one-character input is changed, by XOR with 'N'. Other lengths are returned as an
     * unchanged char array.
     */
    private static char[] xorChars(String input) {
        char[] temp = input.toCharArray();
        if (temp.length == 1) temp[0] = (char) (temp[0] ^ 'N');

        return temp;
    }


    /**
     * XORs each char in place with one of five constants chosen by index modulo 5, then interns
     * the result.
     */
    private static String decodeString(char[] input) {
        int strLen = input.length;

        for (int index = 0; index < strLen; index++) {
            input[index] = (char) (input[index] ^ (index % 5 == 0 ? 58 : (index % 5 == 1 ? 85 : (index % 5 == 2 ? 52 : (index % 5 == 3 ? 61 : 78)))));
        }

        return (new String(input)).intern();
    }
}
