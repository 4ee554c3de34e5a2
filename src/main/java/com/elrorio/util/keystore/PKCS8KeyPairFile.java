package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class PKCS8KeyPairFile implements KeyPairImporter, KeyPairExporter {

    private String provider;
    protected File file;
    
    private static final String[] keyLabels = {
        decode(toKeyChars("")),
        decode(toKeyChars("")),
        decode(toKeyChars("")),
    };
    
    /**
     * Instantiates key pair importer/exporter with 
     * certain provider and file as a source or destination.
     * @param provider name of JCE provider
     * @param file regular file  
     */
    public PKCS8KeyPairFile(
        String provider,
        File file) {
        setProvider(provider);
        setFile(file);
    }
    
    /**
     * Instantiates key pair importer/exporter for file as a source or destination.
     * Use default JCE provider to perform cryptographic operations.
     * @param file regular file
     */
    public PKCS8KeyPairFile(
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
     * Retrieves key pair record from the file.
     * @return key pair record
     * @throws IOException if I/O error occurs
     */
    public synchronized KeyPairRecord getKeyPair() 
    throws IOException {
        byte[] data = new byte[(int) file.length()];
        FileInputStream is = new FileInputStream(file);
        try {
            IOTools.read(data, is);
  
            KeyPair key = restoreKeyPair(data);
            if (key == null) {
                throw new IOException(keyLabels[0]);
            }
            
            return new KeyPairRecord(key);
        }
        finally {
            IOTools.close(is);
        }
    }

    /**
     * Stores key pair record into the file.
     * @param keyPair key pair record
     * @throws IOException if I/O error occurs
     */
    public synchronized void setKeyPair(
        KeyPairRecord keyPair) 
    throws IOException {
        FileOutputStream os = new FileOutputStream(file);
        try {
            os.write(keyPair.getPrivate().getEncoded());
        }
        finally {
            IOTools.close(os);
        }
    }
    
  
    /**
     * Tries to restore key pair with the first supported algorithm,
     * then with the second one; returns <code>null</code> if both fail.
     */
    private KeyPair restoreKeyPair(
        byte[] keyData) 
    throws IOException {
        try {
            PKCS8EncodedKeySpec privateSpec = new PKCS8EncodedKeySpec(keyData);
            
            KeyPair key = restoreKeyPair(privateSpec, keyLabels[1]);

            if (key == null) {
                key = restoreKeyPair(privateSpec, keyLabels[2]);
            }
            
            return key;
        }
        catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }
        
    /**
     * Tries to generate key pair with algorithm specified.
     */
    private KeyPair restoreKeyPair(
        KeySpec keySpec,
        String algorithm) {
        PrivateKey privateKey;
        try {
        	// generate private key, in case of failure
        	// return null
            KeyFactory factory = StringTools.isValidString(provider) ?
                KeyFactory.getInstance(algorithm, provider) :
                KeyFactory.getInstance(algorithm);

            privateKey = factory.generatePrivate(keySpec); 

            if (privateKey.getAlgorithm().equals(keyLabels[1])) {
                return new KeyPair(restoreRSAKey((RSAPrivateKey) privateKey, factory), privateKey); 
            }
            else if (privateKey.getAlgorithm().equals(keyLabels[2])) {
                return new KeyPair(restoreDSAKey((DSAPrivateKey) privateKey, factory), privateKey);
            }
            
            return null;
        }
        catch (Exception e) {
            return null;
        }
    }

    private PublicKey restoreRSAKey(
        RSAPrivateKey privateKey,
        KeyFactory factory) 
    throws Exception {
	
	RSAPrivateCrtKeySpec midKeySpec =
	    (RSAPrivateCrtKeySpec) factory.getKeySpec(privateKey,
	                                              RSAPrivateCrtKeySpec.class);

	return factory.generatePublic(
	    new RSAPublicKeySpec(privateKey.getModulus(),
	                         midKeySpec.getPublicExponent()));
    }
    
    private PublicKey restoreDSAKey(
        DSAPrivateKey privateKey, 
        KeyFactory factory) 
    throws Exception {
  	DSAParams dsaParams = privateKey.getParams();
  	BigInteger y = dsaParams.getG().modPow(privateKey.getX(), dsaParams.getP());

  	return factory.generatePublic(
  	    new DSAPublicKeySpec(
  	        y, dsaParams.getP(), dsaParams.getQ(), dsaParams.getG()));
    }
    
  // decoding of the class's obfuscated string literals
  private static char[] toKeyChars(String s) { char[] r = s.toCharArray(); if (r.length == 1) r[0] ^= ' '; return r; } private static String decode(char[] chars) { for (int i = 0; i < chars.length; i++) { int key; switch (i % 5) { case 0: key = 58; break; case 1: key = 85; break; case 2: key = 13; break; case 3: key = 35; break; default: key = 32; } chars[i] ^= key; } return new String(chars).intern(); }
}
