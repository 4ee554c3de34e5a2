package com.elrorio.util.keystore.files.jce;

import com.elrorio.util.Cast;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.serialization.DataReader;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;

public class DSAKeyPairReader implements DataReader<KeyPair> {

    private static final char[] XOR_CHARS = {'&','\b','\u0003','$','u'};

    private static final String[] strings = {decode(toXorChars("")), decode(toXorChars(""))};
    private final String provider;

    public DSAKeyPairReader(String provider) {
        this.provider = provider;
    }

    public KeyPair read(InputStream in) throws IOException {
        int counter = JCEKeyStoreReader.counter;
        int len = in.available();
        byte[] buffer = new byte[len];
        IOTools.read(buffer, in);

        KeyPair pair;
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(buffer);
            KeyFactory factory = StringTools.isValidString(provider) ? KeyFactory.getInstance(strings[0], provider) : KeyFactory.getInstance(strings[0]);

            DSAPrivateKey privateKey = (DSAPrivateKey) Cast.cast(factory.generatePrivate(keySpec));
            DSAParams dsaParams = privateKey.getParams();
            BigInteger y = dsaParams.getG().modPow(privateKey.getX(), dsaParams.getP());
            DSAPublicKeySpec publicKeySpec = new DSAPublicKeySpec(y, dsaParams.getP(),
                                                                  dsaParams.getQ(), dsaParams.getG());
            pair = new KeyPair(factory.generatePublic(publicKeySpec), privateKey);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
        if (AbstractEvent.toggled) {
            counter++;
            JCEKeyStoreReader.counter = counter;
        }
        return pair;
    }

    @Override
    public String toString() {
        return strings[1] + provider + '\'' +
                '}';
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (1 == chars.length)
            chars[0] = (char) (chars[0] ^ '\u0075');
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i <len; i++) {
            chars[i] = (char) (chars[i] ^ XOR_CHARS[i % 5]);
        }
        return new String(chars).intern();
    }

}
