package com.elrorio.pgp;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;

public class PgpEncrypter implements Encrypter
{

   // fields ------------------------------------------------------------------

   private final PGPPublicKey publicKey;

   private final int symmetricAlgorithm,
                     signatureKeyAlgorithm,
                     hashAlgorithm;
   private final String signerUserId;
   private final boolean withIntegrityCheck,
                         compress,
                         armor;
   private final PGPPrivateKey signingKey;

   private static final String literalName = decodeString(prepareChars(""));

   // constructors ------------------------------------------------------------

   public PgpEncrypter( PGPPublicKey publicKey, int symmetricAlgorithm, PGPPrivateKey signingKey, int signatureKeyAlgorithm, int hashAlgorithm, String signerUserId, boolean withIntegrityCheck, boolean compress, boolean armor )
   {
      this.publicKey = publicKey;
      this.symmetricAlgorithm = symmetricAlgorithm;

      this.signingKey = signingKey;
      this.signatureKeyAlgorithm = signatureKeyAlgorithm;

      this.hashAlgorithm = hashAlgorithm;
      Assert.notNull( signerUserId );
      this.signerUserId = signerUserId;
      
      this.withIntegrityCheck = withIntegrityCheck;
      this.compress = compress;
      this.armor = armor;
   }

   // Encrypter implementation ------------------------------------------------

   public void encrypt( File f, File out ) throws EncryptionException
   {
      FileInputStream fin = null;
      FileOutputStream fout = null;

      try
      {
         fin = new FileInputStream( f );
         fout = new FileOutputStream( out );
         encryptStream(fin, fout, f.getName());
      }
      catch( Exception ex )
      {
         throw new EncryptionException( ex );
      }
      finally
      {
         IOTools.close( fin );
         IOTools.close( fout );
      }
   }

   public byte[] encrypt( byte[] buf ) throws EncryptionException
   {
      try
      {
         ByteArrayInputStream bin = new ByteArrayInputStream(buf);
         ByteArrayOutputStream bout = new ByteArrayOutputStream();
         encryptStream(bin, bout, literalName);
         return bout.toByteArray();
      }
      catch( Exception ex )
      {
         throw new EncryptionException( ex );
      }
   }

   public void encrypt( InputStream in, OutputStream out ) throws EncryptionException
   {
      try
      {
         encryptStream(in, out, literalName);
      }
      catch(Exception ex)
      {
         throw new EncryptionException(ex);
      }
   }

   protected void encryptStream(InputStream in, OutputStream out, String literalName) throws Exception
   {
      PgpEncryptingStream enc = new PgpEncryptingStream(out,
                                                        this.symmetricAlgorithm,
                                                        this.publicKey,
                                                        this.signingKey,
                                                        this.signatureKeyAlgorithm,
                                                        this.hashAlgorithm,
                                                        this.signerUserId,
                                                        literalName,
                                                        in.available(),
                                                        new Date(),
                                                        this.withIntegrityCheck,
                                                        this.compress,
                                                        this.armor);
      IOTools.copy(in, enc);
      IOTools.close(enc);
   }

   //Utility methods ----------------------------------------------------------

   //decoding of the obfuscated string constants

   private static char[] prepareChars( String in )
   {
      char[] out = in.toCharArray();

      if( out.length == 1 )
         out[ 0 ] = (char)(out[ 0 ] ^ 0x6c);

      return out;
   }

   private static String decodeString( char[] in )
   {
      for( int i=0, n=in.length; i<n; i++ )
      {
         in[ i ] = (char)(in[ i ] ^ new int[] { 0x49, 0x5c, 0x43, 0x6c,0x6c }[ i % 5 ]);
      }

      return (new String( in )).intern();
   }
}
