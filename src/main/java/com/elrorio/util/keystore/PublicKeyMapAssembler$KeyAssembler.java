/*
 * Turns a public key into bytes and back. Write stores the key's encoded bytes through Data. Read
 * takes those bytes back as an X.509 key spec and offers it to each algorithm in
 * PublicKeyMapAssembler.SUPPORTED_ALGORITHMS until one key factory accepts it.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

public class PublicKeyMapAssembler$KeyAssembler {
    
    public static void write(
         PublicKey key,
         OutputStream out) 
     throws IOException {
         // Only the encoded bytes are written, not the algorithm name, so read has to find the
         // algorithm by trying each in turn.
         Data.writeValue(key.getEncoded(), out);
     }
 	 
 	 private static final String failureMessage = decode(toKeyChars(""));
	 
 	 public static PublicKey read(
 	     InputStream in) 
 	 throws IOException {
 		 int f = KeyPairRecord.breakFlag;
 	     byte[] keyData = Data.readValue(in);
 	     try {
 	         X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyData);

 	         // The first factory that accepts the spec wins, so the array's order decides which
 	         // algorithm a key is read back under.
 	         for (int i = 0; i < PublicKeyMapAssembler.SUPPORTED_ALGORITHMS.length; i++) {
 	             PublicKey pubKey = generateKey(keySpec, PublicKeyMapAssembler.SUPPORTED_ALGORITHMS[i]);
 	             if (pubKey != null) {
 	                 return pubKey;
 	             }
 	             if (f != 0) break;
 	         }
 	         
 	         throw new Exception(failureMessage);
 	     }
 	     catch (Exception e) {
 	         // Any failure, including no algorithm accepting the bytes, reaches the caller as an
 	         // IOException.
 	         throw IOTools.ioException(e);
 	     }
 	 }
 	 
 	 private static PublicKey generateKey(
 	     KeySpec keySpec,
 	     String algorithm) {
 	     try {
 	         // This uses the default provider only, and any error gives null so read moves on to
 	         // the next algorithm.
 	         KeyFactory factory = KeyFactory.getInstance(algorithm);
 	         
 	         return factory.generatePublic(keySpec);
 	     }
 	     catch (Exception e) {
 	         return null;
 	     }
 	 }
 	 
 	 /**
      * This class is not to be instantiated since it is to be used as a helper class.
      */
     private PublicKeyMapAssembler$KeyAssembler() {
     }
     
     // decoding of the class's obfuscated string literals
     private static char[] toKeyChars(String s) { char[] r = s.toCharArray(); if (r.length == 1) r[0] ^= 'K'; return r; } private static String decode(char[] chars) { for (int i = 0; i < chars.length; i++) { int key; switch (i % 5) { case 0: key = 98; break; case 1: key = 40; break; case 2: key = 85; break; case 3: key = 114; break; default: key = 75; } chars[i] ^= key; } return new String(chars).intern(); }
}
