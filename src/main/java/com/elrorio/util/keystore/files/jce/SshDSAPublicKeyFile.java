/*
 * Stores a DSA public key in a DataSource as a header value followed by the four DSA numbers p, q,
 * g and y, each written with Data.writeValue, and reads them back in the same order. Both
 * directions open their own stream from the source and close it in a finally block. Every failure
 * leaves as an IOException. After a successful read, it may flip the shared AbstractEvent.toggled
 * flag, depending on the value of JCEKeyStoreReader.counter when the read began.
 */
package com.elrorio.util.keystore.files.jce;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.keystore.Data;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;

public class SshDSAPublicKeyFile implements DataSourceFile<PublicKey> {

    private static final char[] XOR_CHARS = {'/','q',' ','H','^'};

    private static final String[] strings = {decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars(""))};
    private final DataSource source;
    private final String provider;

    public SshDSAPublicKeyFile(DataSource source, String provider) {
        Assert.notNull(source);
        this.source = source;
        this.provider = provider;
    }

    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    public boolean readAllowed() {
        return source.readAllowed();
    }

    public void write(PublicKey value) throws IOException {
        OutputStream out = null;
        try {
            // A key that is not a DSAPublicKey fails this cast before any stream is opened. The
            // ClassCastException is then wrapped like any other error.
            DSAPublicKey dsaPublicKey = (DSAPublicKey) value;
            out = source.getOutputStream();

            DSAParams dsaParams = dsaPublicKey.getParams();
            Data.writeValue(strings[2], strings[1], out);
            // toByteArray gives the two's-complement big-endian form, possibly with a leading zero
            // sign byte. read restores each number with the BigInteger(byte[]) constructor, which
            // reverses this exactly.
            Data.writeValue(dsaParams.getP().toByteArray(), out);
            Data.writeValue(dsaParams.getQ().toByteArray(), out);
            Data.writeValue(dsaParams.getG().toByteArray(), out);
            Data.writeValue(dsaPublicKey.getY().toByteArray(), out);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(out);
        }
    }

    public PublicKey read() throws IOException {
        int counter = JCEKeyStoreReader.counter;
        InputStream in = null;
        PublicKey key;
        try {
            in = source.getInputStream();
            String header = Data.readValue(in, strings[1]);
            // A header other than strings[2] aborts the read. This IOException is itself caught
            // below and passed through IOTools.ioException.
            if (!header.equals(strings[2]))
                throw new IOException(strings[3] + header);

            BigInteger p = new BigInteger(Data.readValue(in));
            BigInteger q = new BigInteger(Data.readValue(in));
            BigInteger g = new BigInteger(Data.readValue(in));
            BigInteger y = new BigInteger(Data.readValue(in));

            // DSAPublicKeySpec takes y first and then p, q, g, whereas the stream holds y last.
            DSAPublicKeySpec dsaPublicKeySpec = new DSAPublicKeySpec(y, p, q, g);
            KeyFactory factory = StringTools.isValidString(provider) ? KeyFactory.getInstance(strings[4], provider) : KeyFactory.getInstance(strings[4]);
            key = factory.generatePublic(dsaPublicKeySpec);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(in);
        }
        // counter was sampled before reading, so a value of 0 at the start leaves the flag alone.
        // An exception in the try skips this step entirely.
        if (counter != 0) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
        return key;
    }

    public DataSourceFile<PublicKey> copy(DataSource dataSource) {
        // The copy keeps this file's provider but reads and writes through the given source.
        return new SshDSAPublicKeyFile(dataSource, provider);
    }

    @Override
    public String toString() {
        return strings[0] + source + '}';
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (1 == chars.length)
            chars[0] = (char) (chars[0] ^ '\u005e');
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i <len; i++) {
            chars[i] = (char) (chars[i] ^ XOR_CHARS[i % 5]);
        }
        return new String(chars).intern();
    }

}
