/*
 * Serializes a CertificateMap to a stream and rebuilds it. The layout is a Uint32 count, then for
 * each alias a length-prefixed encoded alias followed by the length-prefixed encoded certificate,
 * then the date block from DateAssembler. read keeps the rebuilt records in an array in stream
 * order so the dates can be applied by position. Both methods close their stream in finally and
 * turn any Throwable into an IOException through IOTools.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

public class CertificateMapAssembler {

    public static void write(CertificateMap map, OutputStream out) throws IOException {
        try {
            String[] aliases = map.getAliases();
            // The count comes first so read can size its records array before parsing any entries.
            Uint32.writeValue(aliases.length, out);

            for(int i = 0; i < aliases.length; i++) {
                String alias = aliases[i];
                // The alias is encoded with strings[0], the same encoding read uses to decode it.
                Data.writeValue(alias, strings[0], out);
                // getEncoded gives the certificate's encoded form, which
                // CertificateFactory.generateCertificate parses back on read.
                Data.writeValue(map.get(alias).getCertificate().getEncoded(), out);
            }

            // The dates follow all certificates. Both passes call getAliases on the same map,
            // which must not change in between so the dates line up with the entries.
            CertificateMapAssembler$DateAssembler.write(map, out);

        } catch (Throwable t) {
            throw IOTools.ioException(t);
        } finally {
            IOTools.close(out);
        }
    }

    public static CertificateMap read(InputStream in) throws IOException {
        try {
            // The Uint32 is cast to int, so a count above Integer.MAX_VALUE turns negative and the
            // array allocation fails, surfacing as an IOException.
            int count = (int) Uint32.readValue(in);
            CertificateMap map = new CertificateMap();
			CertificateRecord[] records = new CertificateRecord[count];
            // One factory, of the type in strings[1], parses every certificate in the stream.
            CertificateFactory factory = CertificateFactory.getInstance(strings[1]);

            for (int i = 0; i < count; i++) {
                String alias = Data.readValue(in, strings[0]);
                byte[] bytes = Data.readValue(in);
                Certificate certificate = factory.generateCertificate(new ByteArrayInputStream(bytes));
                records[i] = new CertificateRecord(certificate);
                // A repeated alias in the stream fails set's assertion, and the catch below
                // reports it as an IOException.
                map.set(alias, records[i]);
            }

            // The records array is indexed in the order the aliases were written, which is the
            // order the date block uses.
            CertificateMapAssembler$DateAssembler.read(records, in);

            return map;
        } catch (Throwable t) {
            throw IOTools.ioException(t);
        } finally {
            IOTools.close(in);
        }
    }

    private CertificateMapAssembler() {}

    private static final String[] strings = {
            decode(toCharBuffer("")),
            decode(toCharBuffer(""))};

    private static char[] toCharBuffer(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x11;
        return chars;
    }

    // XORs each character with a key that cycles every five positions
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 67; break;
                case 1: key = 23; break;
                case 2: key = 84; break;
                case 3: key = 20; break;
                default: key = 17; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
