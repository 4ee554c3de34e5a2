/*
 * Parses a single certificate from a stream with a JCA CertificateFactory of the configured type.
 * The factory comes from the named provider when StringTools.isValidString accepts it, and from
 * the default lookup otherwise. The factory is created per call. Every exception, checked or
 * unchecked, is rethrown as the IOException built by IOTools.ioException.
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

public class JCECertificateReader implements DataReader<Certificate> {

    private static final char[] XOR_CHARS = {')','1','\u001e','\u001c','`'};

    private static final String[] strings = {decode(toXorChars("")), decode(toXorChars(""))};
    private final String type;
    private final String provider;

    public JCECertificateReader(String type, String provider) {
        Assert.notNull(type);
        this.type = type;
        this.provider = provider;
    }

    public Certificate read(InputStream in) throws IOException {
        try {
            CertificateFactory factory = StringTools.isValidString(provider) ? CertificateFactory.getInstance(type, provider) : CertificateFactory.getInstance(type);
            // Only one certificate is returned here; JCECertificateChainReader is the counterpart
            // for streams that hold several.
            return factory.generateCertificate(in);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    @Override
    public String toString() {
        // strings[1] precedes type and strings[0] precedes provider, the reverse of the array
        // order. A null provider prints as the text null through string concatenation.
        return strings[1] + type + '\'' +
                strings[0] + provider + '\'' +
                '}';
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (1 == chars.length)
            chars[0] = (char) (chars[0] ^ '\u0060');
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i <len; i++) {
            chars[i] = (char) (chars[i] ^ XOR_CHARS[i % 5]);
        }
        return new String(chars).intern();
    }

}
