package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collection;

/**
 * PEM certificate chain file.
 * Permits reading and writing of a certificate chain from a PEM file.
 */
public class PEMCertificateChainFile implements CertificateChainImporter, CertificateChainExporter {

    private String type;
    private String provider;
    private File file;

    private static final String[] pemLabels = new String[] {
        decodeToString(decodeToChars("")),
        decodeToString(decodeToChars("")),
        decodeToString(decodeToChars(""))
    };

    /**
     * Constructs a PEM certificate chain file.
     * @param type certificate type
     * @param provider certificate type provider
     * @param file certificate file object
     */
    public PEMCertificateChainFile(String type, String provider, File file) {

        setType(type);
        setProvider(provider);
        setFile(file);
    }

    /**
     * Constructs a PEM certificate chain file.
     * @param type certificate type
     * @param file certificate file object
     */
    public PEMCertificateChainFile(String type, File file) {

        this(type, null, file);
    }

    /**
     * Constructs a PEM certificate chain file.
     * @param file certificate file object
     */
    public PEMCertificateChainFile(File file) {

        this(pemLabels[2], file);
    }

    /**
     * Returns the certificate type.
     * @return certificate type
     */
    public synchronized String getType() {

        return type;
    }

    /**
     * Sets the certificate type.
     * @param type certificate type
     */
    public synchronized void setType(String type) {

        Assert.isValidString(type);

        this.type = type;
    }

    /**
     * Returns the certificate type provider.
     * @return certificate type provider
     */
    public synchronized String getProvider() {

        return provider;
    }

    /**
     * Sets the certificate type provider.
     * @param provider certificate type provider
     */
    public synchronized void setProvider(String provider) {

        this.provider = provider;
    }

    /**
     * Returns the file object representing the PEM file.
     * @return file object representing the PEM file
     */
    public synchronized File getFile() {

        return file;
    }

    /**
     * Sets the file object representing the PEM file.
     * @param file file object representing the PEM file
     */
    public synchronized void setFile(File file) {

        Assert.notNull(file);

        this.file = file;
    }

    /**
     * Returns a certificate chain from the PEM file.
     * @return certificate chain from the PEM file
     * @throws IOException
     */
    public synchronized Certificate[] getCertificateChain() throws IOException {

        BufferedInputStream input =  new BufferedInputStream(new FileInputStream(file));

        try {

            CertificateFactory factory = StringTools.isValidString(provider)
                ? CertificateFactory.getInstance(type, provider)
                : CertificateFactory.getInstance(type);

            Collection chain = factory.generateCertificates(input);

            return (Certificate[])chain.toArray(new Certificate[chain.size()]);
        }

        catch (Exception exception) {
            throw IOTools.ioException(exception);
        }

        finally {

            IOTools.close(input);
        }
    }

    /**
     * Writes a certificate chain to the PEM file.
     * @param certificateChain certificate chain to write to the PEM file (leaf to root)
     * @throws IOException
     */
    public synchronized void setCertificateChain(Certificate[] certificateChain)
        throws IOException {

        /* variable used to stop a for loop */
        boolean breakFlag = KeyPairRecord.breakFlag != 0;

        BufferedWriter writer = new BufferedWriter(new FileWriter(file));

        try {

            for (int i = 0; i < certificateChain.length; i++) {

                try {

                    writer.write(pemLabels[0]);

                    writer.newLine();

                    writer.write(Base64Format.formatData(certificateChain[i].getEncoded()));

                    writer.newLine();

                    writer.write(pemLabels[1]);

                    writer.newLine();
                }

                catch (CertificateException exception) {
                    throw IOTools.ioException(exception);
                }

                /* exit the "for" block */
                if (breakFlag) break;
            }
        }

        finally {

            IOTools.close(writer);
        }
    }

    private static char[] decodeToChars(
        String encoded) {

        char[] chars = encoded.toCharArray();

        if (chars.length == 1) {

            chars[0] ^= 69;
        }

        return chars;
    }

    private static String decodeToString(char[] chars) {

        for (int i = 0, j, length = chars.length; i < length; i++) {

            switch (i % 5) {

                case 0:
                    j = 3;
                    break;

                case 1:
                    j = 56;
                    break;

                case 2:
                    j = 48;
                    break;

                case 3:
                    j = 65;
                    break;

                default:
                    j = 69;
                    break;
            }

            chars[i] = (char)(chars[i] ^ j);
        }

        return new String(chars).intern();
    }

}
