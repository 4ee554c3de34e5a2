package com.elrorio.pgp;

import com.elrorio.util.Assert;

import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketVector;
import org.bouncycastle.openpgp.PGPUtil;

public class PgpKeySigner2 implements KeySigner
{

   // fields ------------------------------------------------------------------

   private final PGPPrivateKey signingKey;
   private final int keyAlgorithm;

   private final static String providerName = decodeString(prepareChars(""));

   // constructors ------------------------------------------------------------

   public PgpKeySigner2( PGPPrivateKey signingKey, int keyAlgorithm )
   {
      Assert.notNull( signingKey );
      this.signingKey = signingKey;
      this.keyAlgorithm = keyAlgorithm;
   }

   // KeySigner implementation ------------------------------------------------

   public PGPPublicKey sign( PGPPublicKey publicKey ) throws SignException
   {
      try
      {
         PGPSignatureGenerator signatureGenerator = newSignatureGenerator();
         String userId = publicKey.getUserIDs().next().toString();
         PGPSignature sig = signatureGenerator.generateCertification( userId, publicKey );

         return PGPPublicKey.addCertification( publicKey, userId, sig );
      }
      catch( Exception ex )
      {
         throw new SignException( ex );
      }
   }

   private PGPSignatureGenerator newSignatureGenerator() throws Exception
   {
      PGPSignatureGenerator signatureGenerator = new PGPSignatureGenerator( keyAlgorithm, PGPUtil.SHA256, providerName );
      signatureGenerator.initSign( PGPSignature.POSITIVE_CERTIFICATION, signingKey );
      signatureGenerator.setHashedSubpackets( emptySubpacketVector() );
      return signatureGenerator;
   }

   private PGPSignatureSubpacketVector emptySubpacketVector()
   {
      PGPSignatureSubpacketGenerator gen = new PGPSignatureSubpacketGenerator();
      return gen.generate();
   }

   //Utility methods ----------------------------------------------------------

   //decoding of the obfuscated string constants

   private static char[] prepareChars( String in )
   {
      char[] out = in.toCharArray();

      if( out.length == 1 )
         out[ 0 ] = (char)(out[ 0 ] ^ 0x2f);

      return out;
   }

   private static String decodeString( char[] in )
   {
      for( int i=0, n=in.length; i<n; i++ )
      {
         in[ i ] = (char)(in[ i ] ^ new int[] { 0x1c, 0x22, 0x79,  0x3a,0x2f }[ i % 5 ]);
      }

      return (new String( in )).intern();
   }
}
