package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

public class PEMPublicKeyFile implements PublicKeyImporter, PublicKeyExporter {

    private String provider;
    protected File file;

private static final String[] pemStrings = {decode(toKeyChars("")),
                                            decode(toKeyChars("")),
                                            decode(toKeyChars("")),
                                            decode(toKeyChars("")),
                                            decode(toKeyChars("")),
                                            decode(toKeyChars("")),
                                            decode(toKeyChars(""))};
    
    /**
     * Instantiates public key importer/exporter with specified provider
     * and file as a source or destination
     * @param provider name of JCE provider
     * @param file regular file  
     */
    public PEMPublicKeyFile(
        String provider, 
        File file) {
        setProvider(provider);
        setFile(file);
    }
    
    /**
     * Instantiates public key importer/exporter for file as a source or destination.
     * Use default JCE provider to perform cryptographic operations.
     * @param file regular file
     */
    public PEMPublicKeyFile(
        File file) {
        this(null, file);
    }
    
    /**
     * Returns name of JCE provider used to perform cryptographic operations.
     * @return name of JCE provider
     */
    public String getProvider() {
        return provider;
    }
    
    /**
     * Sets name of JCE provider used to perform cryptographic operations
     * @param provider name of JCE provider
     */
    public void setProvider(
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
     * Retrieves public key record from the file.
     * @return public key record
     * @throws IOException if I/O error occurs
     */
    public synchronized PublicKeyRecord getPublicKey() 
    throws IOException {
    	int f = KeyPairRecord.breakFlag;
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            PublicKey key;
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.indexOf(pemStrings[3]) != -1) {
                    StringBuffer buf = new StringBuffer();
                    while ((line = reader.readLine()) != null && line.indexOf(pemStrings[4]) == -1) {
                        buf.append(line.trim());
                        if (f != 0) break;
                    }

                    if ((key = restoreKey(Base64Format.parseData(buf.toString()))) != null) {
                        return new PublicKeyRecord(key);
                    }
                    if (f != 0) break;
                }
            }            
            throw new IOException(pemStrings[2]);
        }
        finally {
            IOTools.close(reader);
        }
    }

    /**
     * Stores public key into the file.
     * @param key public key record
     * @throws IOException if I/O error occurs
     */
    public synchronized void setPublicKey(
        PublicKeyRecord key) 
    throws IOException {
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));
        try {
        	// buld formatted pem string
            writer.write(pemStrings[1]);
            writer.newLine();
            writer.write(Base64Format.formatData(key.getKey().getEncoded()));
            writer.newLine();
            writer.write(pemStrings[0]);
            writer.newLine();
        }
        finally {
            IOTools.close(writer);
        }
    }

	/**
	 * Restores public key stored in X.509 format.
	 * 
	 * @param keyData
	 *            binary keydata, supposed to be X.509
	 * @return public key restored or <code>null</code> if key
	 *         cannot be restored
	 * @throws IOException
	 *             if I/O error occurs
	 */
    private PublicKey restoreKey(
        byte[] keyData) 
    throws IOException {
        try {
            X509EncodedKeySpec bobPubKeySpec = new X509EncodedKeySpec(keyData);

            PublicKey pubKey = generateKey(bobPubKeySpec, pemStrings[5]);

            if (pubKey == null) {
                pubKey = generateKey(bobPubKeySpec, pemStrings[6]);
            }

            return pubKey;
        }
        catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    private PublicKey generateKey(
        KeySpec keySpec,
        String algorithm) {
        try {
            KeyFactory factory = StringTools.isValidString(provider) ?
                KeyFactory.getInstance(algorithm, provider) :
                KeyFactory.getInstance(algorithm);
                return factory.generatePublic(keySpec);
        }
        catch (Exception e) {
            return null;
        }
    }
    
    // decoding of the class's obfuscated string literals
    private static char[] toKeyChars(String s) { char[] r = s.toCharArray(); if (r.length == 1) r[0] ^= 'V'; return r; } private static String decode(char[] chars) { for (int i = 0; i < chars.length; i++) { int key; switch (i % 5) { case 0: key = 29; break; case 1: key = 24; break; case 2: key = 21; break; case 3: key = 11; break; default: key = 86; } chars[i] ^= key; } return new String(chars).intern(); }
}
