package com.elrorio.pgp;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encrypts (and optionally signs) data for one recipient.
 */
public interface Encrypter
{
   void encrypt( File f, File out ) throws EncryptionException;

   byte[] encrypt( byte[] buf ) throws EncryptionException;

   void encrypt( InputStream in, OutputStream out ) throws EncryptionException;
}
