/*
 * Parses every certificate in a stream into an array, using a JCA CertificateFactory of the
 * configured type. The factory comes from the named provider when StringTools.isValidString
 * accepts it, and from the default lookup otherwise. A new factory is built on each call, so an
 * instance holds only its two final strings and can be reused. Any failure, including an unknown
 * type or provider, leaves as the IOException that IOTools.ioException returns.
 */
package com.elrorio.util.keystore.files.jce;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.serialization.DataReader;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;

public class JCECertificateChainReader implements DataReader<Certificate[]> {

    private static final char[] XOR_CHARS = {'j','\u001a','h','c','Z'};

    private static final String[] strings = {decode(toXorChars("")), decode(toXorChars(""))};
    private final String type;
    private final String provider;

    /**
     * type is checked eagerly here, so a missing type fails at construction rather than at read
     * time. provider may be null.
     */
    public JCECertificateChainReader(String type, String provider) {
        Assert.notNull(type);
        this.type = type;
        this.provider = provider;
    }

    public Certificate[] read(InputStream in) throws IOException {
        try {
            CertificateFactory factory = StringTools.isValidString(provider) ? CertificateFactory.getInstance(type, provider) : CertificateFactory.getInstance(type);
            Collection<? extends Certificate> certs = factory.generateCertificates(in);
            // Passing a presized array lets toArray fill it in place. If the factory returns an
            // empty collection, the result is a zero-length array, not null.
            return certs.toArray(new Certificate[certs.size()]);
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
            chars[0] = (char) (chars[0] ^ '\u005a');
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i <len; i++) {
            chars[i] = (char) (chars[i] ^ XOR_CHARS[i % 5]);
        }
        return new String(chars).intern();
    }

}
