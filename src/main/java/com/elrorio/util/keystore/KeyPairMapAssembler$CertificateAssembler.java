package com.elrorio.util.keystore;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

/**
 * Certificate chain assembler.
 */
public class KeyPairMapAssembler$CertificateAssembler {

    private static final String certificateType = decodeToString(decodeToChars(""));

    private KeyPairMapAssembler$CertificateAssembler() {}

    /**
     * Writes a certificate chain to an output stream.
     * @param certificates certificate chain
     * @param output output stream
     * @throws IOException
     * @throws CertificateEncodingException
     */
    public static void write(Certificate[] certificates, OutputStream output)
        throws IOException, CertificateEncodingException {

        /* variable used to stop a for loop */
        boolean breakFlag = KeyPairRecord.breakFlag != 0;

        Uint32.writeValue(certificates.length, output);

        for (int i = 0; i < certificates.length; i++) {

            Data.writeValue(certificates[i].getEncoded(), output);

            /* exit the "for" block */
            if (breakFlag) return;
        }
    }

    /**
     * Reads a certificate chain from an input stream.
     * @param input input stream
     * @return certificate chain
     * @throws IOException
     * @throws CertificateException
     */
    public static Certificate[] read(InputStream input) throws IOException, CertificateException {

        /* variable used to stop a for loop */
        boolean breakFlag = KeyPairRecord.breakFlag != 0;

        CertificateFactory factory = CertificateFactory.getInstance(certificateType);

        Certificate[] certificates = new Certificate[(int)Uint32.readValue(input)];

        for (int i = 0; i < certificates.length; i++) {

            byte[] data = Data.readValue(input);

            certificates[i] = factory.generateCertificate(new ByteArrayInputStream(data));

            /* exit the "for" block */
            if (breakFlag) break;
        }

        return certificates;
    }

    private static char[] decodeToChars(
        String encoded) {

        char[] chars = encoded.toCharArray();

        if (chars.length == 1) {

            chars[0] ^= 99;
        }

        return chars;
    }

    private static String decodeToString(char[] chars) {

        for (int i = 0, j, length = chars.length; i < length; i++) {

            switch (i % 5) {

                case 0:
                    j = 13;
                    break;

                case 1:
                    j = 62;
                    break;

                case 2:
                    j = 74;
                    break;

                case 3:
                    j = 2;
                    break;

                default:
                    j = 99;
                    break;
            }

            chars[i] = (char)(chars[i] ^ j);
        }

        return new String(chars).intern();
    }

}
