package com.elrorio.pgp;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.BCPGOutputStream;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;

public class PgpSigner implements Signer
{

   // fields ------------------------------------------------------------------

   private final PGPPrivateKey signingKey;
   private final int keyAlgorithm, hashAlgorithm;
   private final String signerUserId;

   private final static String providerName = decodeString(prepareChars(""));

   // constructors ------------------------------------------------------------

   public PgpSigner( PGPPrivateKey signingKey, int keyAlgorithm, int hashAlgorithm, String signerUserId )
   {
      Assert.notNull( signingKey );
      this.signingKey = signingKey;
      this.keyAlgorithm = keyAlgorithm;
      this.hashAlgorithm = hashAlgorithm;
      this.signerUserId = signerUserId;
   }

   // Signer implementation ---------------------------------------------------

   public byte[] process( InputStream data, boolean useArmor ) throws IOException
   {
      try
      {
         PGPSignatureGenerator signer = createSignatureGenerator();

         feedStream( data, signer );

         return encodeSignature( signer, useArmor );
      }
      catch( Exception ex )
      {
         throw new IOException();
      }
   }

   public byte[] process( byte[] data, boolean useArmor ) throws IOException
   {
      return process( new ByteArrayInputStream( data ), useArmor );
   }

   protected PGPSignatureGenerator createSignatureGenerator() throws NoSuchAlgorithmException, NoSuchProviderException, PGPException
   {
      PGPSignatureGenerator signer = new PGPSignatureGenerator( keyAlgorithm, hashAlgorithm, providerName );

      signer.initSign( PGPSignature.BINARY_DOCUMENT, signingKey );

      if( signerUserId != null )
      {
         PGPSignatureSubpacketGenerator spGen = new PGPSignatureSubpacketGenerator();
         spGen.setSignerUserID( false, signerUserId );
         signer.setHashedSubpackets( spGen.generate() );
      }

      return signer;
   }

   protected void feedStream( InputStream data, PGPSignatureGenerator signer ) throws IOException, SignatureException
   {
      boolean guard = PgpDecryptStream.guard;
      int i;
      while( (i = data.read()) != -1 )
      {
         signer.update( (byte)i );
         if(guard)break;
      }
   }

   protected byte[] encodeSignature( PGPSignatureGenerator signer, boolean useArmor ) throws Exception
   {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      OutputStream o = baos;
      if( useArmor )
         o = new ArmoredOutputStream( o );
      BCPGOutputStream out = new BCPGOutputStream( o );

      signer.generate().encode( out );

      IOTools.close( out );

      return baos.toByteArray();
   }

   //Utility methods ----------------------------------------------------------

   //decoding of the obfuscated string constants

   private static char[] prepareChars( String in )
   {
      char[] out = in.toCharArray();

      if( out.length == 1 )
         out[ 0 ] = (char)(out[ 0 ] ^ 0x31);

      return out;
   }

   private static String decodeString( char[] in )
   {
      for( int i=0, n=in.length; i<n; i++ )
      {
         in[ i ] = (char)(in[ i ] ^ new int[] { 0x5e, 0x5d, 0x6b,  0x25,0x31 }[ i % 5 ]);
      }

      return (new String( in )).intern();
   }
}
