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
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public class PEMCertificateFile implements CertificateImporter, CertificateExporter {

    private String type;
    private String provider;
    private File file;
    
    private static final String[] strings = {
        decode(toKeyChars("")),
        decode(toKeyChars("")),
        decode(toKeyChars(""))
    };

    /**
     * Instantiates certificate importer/exporter for certain format and regular file.
     * @param type certificate file format type
     * @param provider name of JCE provider
     * @param file regular file
     */
    public PEMCertificateFile(
        String type,
        String provider,
        File file) {
        setType(type);
        setProvider(provider);
        setFile(file);
    }
    
    /**
     * Instantiates certificate importer/exporter for certain format and regular file.
     * @param type certificate file format type
     * @param file regular file
     */
    public PEMCertificateFile(
        String type,
        File file) {
        this(type, null, file);
    }
    
    /**
     * Instantiates certificate importer/exporter for default file format and regular file.
     * @param file regular file
     */
    public PEMCertificateFile(
        File file) {
        this(strings[0], file);
    }
    
    /**
     * Returns certificate file format type.
     * @return certificate file format type
     */
    public synchronized String getType() {
        return type;
    }

    /**
     * Sets certificate file format type.
     * @param type certificate file format type
     */
    public synchronized void setType(
        String type) {
        Assert.isValidString(type);
        this.type = type;
    }
    
    /**
     * Returns name of JCE provider.
     * @return name of JCE provider
     */
    public synchronized String getProvider() {
        return provider;
    }

    /**
     * Sets JCE provider name.
     * @param provider name of JCE provider
     */
    public synchronized void setProvider(
        String provider) {
        this.provider = provider;
    }

    /**
     * Returns regular file.
     * @return regular file
     */
    public synchronized File getFile() {
        return file;
    }

    /**
     * Sets regular file.
     * @param file regular file
     */
    public synchronized void setFile(
        File file) {
        Assert.notNull(file);
        this.file = file;
    }
    
    /**
     * Retrieves certificate record from the file.
     * @return certificate record
     * @throws IOException if I/O error occurs
     */
    public synchronized CertificateRecord getCertificate() 
    throws IOException {
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            CertificateFactory factory;
            if (StringTools.isValidString(provider)) {
                factory = CertificateFactory.getInstance(type, provider);
            }
            else { // if provider name is not set, use default provider
                factory = CertificateFactory.getInstance(type);
            }

            return new CertificateRecord(factory.generateCertificate(in));
        }
        catch (Exception e) {
            throw IOTools.ioException(e);
        }
        finally {
            IOTools.close(in);
        }
    }

    /**
     * Stores certificate into the file.
     * @param cert certificate record
     * @throws IOException if I/O error occurs
     */
    public synchronized void setCertificate(
        CertificateRecord cert) 
    throws IOException {
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));
        try {
        	// buld formatted pem string
            writer.write(strings[1]);
            writer.newLine();
            writer.write(Base64Format.formatData(cert.getCertificate().getEncoded()));
            writer.newLine();
            writer.write(strings[2]);
            writer.newLine();
        }
        catch (CertificateException e) {
            throw IOTools.ioException(e);
        }
        finally {
            IOTools.close(writer);
        }
    }
    
    // decoding of the class's obfuscated string literals
    private static char[] toKeyChars(String s) { char[] r = s.toCharArray(); if (r.length == 1) r[0] ^= '\"'; return r; } private static String decode(char[] chars) { for (int i = 0; i < chars.length; i++) { int key; switch (i % 5) { case 0: key = 10; break; case 1: key = 92; break; case 2: key = 122; break; case 3: key = 4; break; default: key = 34; } chars[i] ^= key; } return new String(chars).intern(); }
    
}
