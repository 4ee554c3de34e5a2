package com.elrorio.pgp;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Date;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;

public class PgpEncryptingStream extends OutputStream
{

   // fields ------------------------------------------------------------------

   private final OutputStream baseOut;               //buffered or raw output stream
   private final OutputStream armorOut;              //armored or raw output stream
   private final OutputStream encryptOut;            //encrypting or armored output
   private final OutputStream compressOut;           //compressing output
   private final OutputStream literalOut;            //final stream that writes literal data (used by client)
   private final PGPSignatureGenerator signer;

   private final static String providerName = decodeString(prepareChars(""));

   // constructors ------------------------------------------------------------

   public PgpEncryptingStream(OutputStream output,
                              int symmetricAlgorithm,
                              PGPPublicKey publicKey,
                              PGPPrivateKey signingKey,
                              int keyAlgorithm,
                              int hashAlgorithm,
                              String signerUserId,
                              String literalName,
                              long length,
                              Date date,
                              boolean useWithIntegrityCheck,
                              boolean compress,
                              boolean armor)
         throws Exception
   {
      super();
      
      boolean guard = PgpDecryptStream.guard;

      Assert.notNull(output);

      this.baseOut = armor ? new BufferedOutputStream(output) : output;
      this.armorOut = armor ? new ArmoredOutputStream(baseOut) : baseOut;
      this.encryptOut = createEncryptionLayer(armorOut, symmetricAlgorithm, publicKey, useWithIntegrityCheck);
      this.compressOut = createCompressionLayer(encryptOut, compress);
      this.signer = createSignatureGenerator(compressOut, signingKey, keyAlgorithm, hashAlgorithm, signerUserId);
      this.literalOut = new PGPLiteralDataGenerator().open(compressOut, PGPLiteralData.BINARY, literalName, length, date);
      
      if(guard){AbstractEvent.toggled = !AbstractEvent.toggled;}
   }

   // OutputStream implementation ---------------------------------------------

   public void write(int i) throws IOException
   {
      this.literalOut.write(i);
      try
      {
         updateSignature(i);
      }
      catch(Exception ex)
      {
         throw toIoException(ex);
      }
   }

   public void write(byte[] bytes, int offset, int length) throws IOException
   {
      this.literalOut.write(bytes, offset, length);
      try
      {
         updateSignatureBytes(bytes, offset, length);
      }
      catch(Exception ex)
      {
         throw toIoException(ex);
      }
   }

   public void close() throws IOException
   {
      try
      {
         finishSignature();
      }
      catch(Exception ex)
      {
         throw toIoException(ex);
      }
      finally
      {
         IOTools.close(this.literalOut);
         IOTools.close(this.compressOut);
         IOTools.close(this.encryptOut);
         IOTools.close(this.armorOut);
         IOTools.close(this.baseOut);
      }
   }

   //Utility methods ----------------------------------------------------------

   private IOException toIoException(Exception e)
   {
      IOException error = new IOException(e.getMessage());
      error.initCause(e);
      return error;
   }

   private OutputStream createEncryptionLayer(OutputStream output,
                                              int symmetricAlgorithm,
                                              PGPPublicKey publicKey,
                                              boolean useWithIntegrityCheck)
         throws Exception
   {
      if(publicKey == null)
         return output;

      PGPEncryptedDataGenerator generator = new PGPEncryptedDataGenerator(symmetricAlgorithm, useWithIntegrityCheck, new SecureRandom(), providerName);

      generator.addMethod(publicKey);

      return generator.open(output, new byte[1024]);
   }

   private OutputStream createCompressionLayer(OutputStream output, boolean compress)
         throws Exception
   {
      int algorithm = compress ? PGPCompressedDataGenerator.ZIP : PGPCompressedDataGenerator.UNCOMPRESSED;
      return new BufferedOutputStream(new PGPCompressedDataGenerator(algorithm).open(output));
   }

   private PGPSignatureGenerator createSignatureGenerator(OutputStream output,
                                                          PGPPrivateKey signingKey,
                                                          int keyAlgorithm,
                                                          int hashAlgorithm,
                                                          String signerUserId)
         throws Exception
   {
      if(signingKey == null)
         return null;

      PGPSignatureGenerator signer = new PGPSignatureGenerator(keyAlgorithm, hashAlgorithm, providerName);

      signer.initSign(PGPSignature.BINARY_DOCUMENT, signingKey);

      if(signerUserId != null)
      {
         PGPSignatureSubpacketGenerator generator = new PGPSignatureSubpacketGenerator();
         generator.setSignerUserID(false, signerUserId);
         signer.setHashedSubpackets(generator.generate());
      }

      //one-pass signature header
      signer.generateOnePassVersion(false).encode(output);

      return signer;
   }

   private void updateSignature(int i) throws Exception
   {
      if(this.signer != null)
         this.signer.update((byte) i);
   }

   private void updateSignatureBytes(byte[] bytes, int offset, int length) throws Exception
   {
      if(this.signer != null)
         this.signer.update(bytes, offset, length);
   }

   private void finishSignature() throws Exception
   {
      if(this.signer != null)
         this.signer.generate().encode(literalOut);
   }

   //Utility methods ----------------------------------------------------------

   //decoding of the obfuscated string constants

   private static char[] prepareChars( String in )
   {
      char[] out = in.toCharArray();

      if( out.length == 1 )
         out[ 0 ] = (char)(out[ 0 ] ^ 0x15);

      return out;
   }

   private static String decodeString( char[] in )
   {
      for( int i=0, n=in.length; i<n; i++ )
      {
         in[ i ] = (char)(in[ i ] ^ new int[] { 0x3a, 0x40, 0xb, 0x4b,0x15 }[ i % 5 ]);
      }

      return (new String( in )).intern();
   }
}
