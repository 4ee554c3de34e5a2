/*
 * Decodes an X.509 SubjectPublicKeyInfo encoding into a PublicKey of the configured algorithm
 * type. It first reads the stream into a byte array and then hands the bytes to a KeyFactory. The
 * factory comes from the named provider when StringTools.isValidString accepts it, and from the
 * default lookup otherwise, and is created anew per call.
 */
package com.elrorio.util.keystore.files.jce;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.serialization.DataReader;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

public class JCEPublicKeyReader implements DataReader<PublicKey> {

    private static final char[] XOR_CHARS = {'.','L','\t','^','.'};

    private static final String[] strings = {decode(toXorChars("")), decode(toXorChars(""))};
    private final String type;
    private final String provider;

    public JCEPublicKeyReader(String type, String provider) {
        Assert.notNull(type);
        this.type = type;
        this.provider = provider;
    }

    public PublicKey read(InputStream in) throws IOException {
        try {
            // The buffer is sized from available(), so the whole encoding must be reported as
            // available at once. A stream that reports 0 yields an empty spec, and generatePublic
            // then fails.
            int len = in.available();
            byte[] buffer = new byte[len];
            IOTools.read(buffer, in);

            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
            KeyFactory factory = StringTools.isValidString(provider) ? KeyFactory.getInstance(type, provider) : KeyFactory.getInstance(type);
            return factory.generatePublic(keySpec);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    @Override
    public String toString() {
        return strings[0] + type + '\'' +
                strings[1] + provider + '\'' +
                '}';
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (1 == chars.length)
            chars[0] = (char) (chars[0] ^ '.');
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i <len; i++) {
            chars[i] = (char) (chars[i] ^ XOR_CHARS[i % 5]);
        }
        return new String(chars).intern();
    }

}
