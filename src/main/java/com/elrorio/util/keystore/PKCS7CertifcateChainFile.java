package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.List;

/**
 * File based <code>PKCS #7</code> certificate chain importer.
 */
public class PKCS7CertifcateChainFile implements CertificateChainImporter {

    private String type;
    private String provider;
    private File file;
    
    private static final String chainType = decode(toKeyChars(""));

    /**
     * Instantiates certificate chain importer for 
     * certain format and certain source file.
     * @param type certificate file format type
     * @param provider name of JCE provider
     * @param file regular file
     */
    public PKCS7CertifcateChainFile(
        String type,
        String provider,
        File file) {
        setType(type);
        setProvider(provider);
        setFile(file);
    }

    /**
     * Instantiates certificate chain importer for 
     * certain format and certain source file.
     * @param type certificate file format type
     * @param file regular file
     */
    public PKCS7CertifcateChainFile(
        String type,
        File file) {
        this(type, null, file);
    }
    
    /**
     * Instantiates certificate chain importer for 
     * default format and certain source file.
     * @param file regular file
     */
    public PKCS7CertifcateChainFile(
        File file) {
        this(chainType, file);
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
     * Returns source file.
     * @return source file
     */
    public synchronized File getFile() {
        return file;
    }

    /**
     * Sets source file.
     * @param file source file
     */
    public synchronized void setFile(
        File file) {
        Assert.notNull(file);
        this.file = file;
    }

    /**
     * Retrieves certificate chain from the file.
     * @return certificate chain
     */
    public synchronized Certificate[] getCertificateChain() 
    throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            CertificateFactory factory;
            if (StringTools.isValidString(provider)) {
                factory = CertificateFactory.getInstance(type, provider);
            }
            else { // if provider name is not set, use default provider
                factory = CertificateFactory.getInstance(type);
            }
            
            List certs = factory.generateCertPath(in).getCertificates();
            return (Certificate[]) certs.toArray(new Certificate[certs.size()]);
        }
        catch (Exception e) {
            throw IOTools.ioException(e);
        }
        finally {
            IOTools.close(in);
        }
    }
    
    // decoding of the class's obfuscated string literals
    private static char[] toKeyChars(String s) { char[] r = s.toCharArray(); if (r.length == 1) r[0] ^= '9'; return r; } private static String decode(char[] chars) { for (int i = 0; i < chars.length; i++) { int key; switch (i % 5) { case 0: key = 20; break; case 1: key = 78; break; case 2: key = 80; break; case 3: key = 65; break; default: key = 57; } chars[i] ^= key; } return new String(chars).intern(); }
}
