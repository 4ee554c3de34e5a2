/*
 * Turns a PKCS#8 encoded RSA private key into a full KeyPair by deriving the matching public key
 * from the private key's own fields. The stream is read into a buffer and parsed by a KeyFactory
 * for the algorithm named in strings[1]. The public key is then rebuilt from the modulus and the
 * public exponent that the CRT form carries.
 */
package com.elrorio.util.keystore.files.jce;

import com.elrorio.util.Cast;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.serialization.DataReader;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RSAKeyPairReader implements DataReader<KeyPair> {

    private static final char[] XOR_CHARS = {' ','0','=','n','L'};

    private static final String[] strings = {decode(toXorChars("")), decode(toXorChars(""))};
    private final String provider;

    public RSAKeyPairReader(String provider) {
        this.provider = provider;
    }

    public KeyPair read(InputStream in) throws IOException {
        // Reading happens before the try, so an IOException from IOTools.read propagates
        // unchanged, while parse errors below are wrapped.
        int len = in.available();
        byte[] buffer = new byte[len];
        IOTools.read(buffer, in);

        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(buffer);
            KeyFactory factory = StringTools.isValidString(provider) ? KeyFactory.getInstance(strings[1], provider) : KeyFactory.getInstance(strings[1]);

            RSAPrivateKey privateKey = (RSAPrivateKey) Cast.cast(factory.generatePrivate(keySpec));
            // RSAPrivateKey exposes only the modulus and the private exponent, so the CRT spec is
            // requested to recover the public exponent. For a key encoded without CRT parameters,
            // getKeySpec throws and read fails with an IOException.
            RSAPrivateCrtKeySpec pv = factory.getKeySpec(privateKey, RSAPrivateCrtKeySpec.class);
            RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(privateKey.getModulus(), pv.getPublicExponent());
            return new KeyPair(factory.generatePublic(publicKeySpec), privateKey);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    @Override
    public String toString() {
        return strings[0] + provider + '\'' +
                '}';
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (1 == chars.length)
            chars[0] = (char) (chars[0] ^ '\u004c');
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i <len; i++) {
            chars[i] = (char) (chars[i] ^ XOR_CHARS[i % 5]);
        }
        return new String(chars).intern();
    }

}
