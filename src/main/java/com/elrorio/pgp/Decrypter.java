package com.elrorio.pgp;

import java.io.File;
import java.io.IOException;

/**
 * Decrypts data and verifies its signature where there is one.
 */
public interface Decrypter
{
   void decrypt( File f, File out ) throws IOException;

   byte[] decrypt( byte[] buf ) throws IOException;
}
