package com.elrorio.pgp;

import com.elrorio.util.IOTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

/**
 * Decrypts through {@link PgpDecryptStream}; the signature is checked when the stream is closed.
 */
public class PgpDecrypter implements Decrypter
{

   // fields ------------------------------------------------------------------

   private final PGPSecretKeyRing keyRing;
   private final char[] passPhrase;
   private final PGPPublicKeyRing pubRing;

   // constructors ------------------------------------------------------------

   public PgpDecrypter( PGPSecretKeyRing keyRing, char[] passPhrase, PGPPublicKeyRing pubRing )
   {
      this.keyRing = keyRing;
      this.passPhrase = passPhrase;
      this.pubRing = pubRing;
   }

   // Decrypter implementation ------------------------------------------------

   public void decrypt( File f, File out ) throws IOException
   {
      FileInputStream fin = null;
      FileOutputStream fout = null;
      try
      {
         fin = new FileInputStream( f );
         fout = new FileOutputStream( out );
         decrypt( fin, fout );
      }
      finally
      {
         IOTools.close( fin );
         IOTools.close( fout );
      }
   }

   public byte[] decrypt( byte[] buf ) throws IOException
   {
      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      decrypt( new ByteArrayInputStream( buf ), bout );
      return bout.toByteArray();
   }

   private void decrypt( InputStream in, OutputStream out ) throws IOException
   {
      PgpDecryptStream dec = new PgpDecryptStream( in, keyRing, passPhrase, pubRing );
      IOTools.copy( dec, out );
      dec.close();
   }
}
