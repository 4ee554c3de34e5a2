package com.elrorio.pgp;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPUtil;

public class BcPgpFactory implements PgpFactory
{

   // fields ------------------------------------------------------------------

   private final int symmetricAlgorithm;
   private final int hashAlgorithm;

   private final static String[] algorithmNames = new String[] { decodeString(prepareChars("")),
                                                                 decodeString(prepareChars("")),
                                                                 decodeString(prepareChars("")),
                                                                 decodeString(prepareChars("") ) };

   // static initializers -----------------------------------------------------

   static
   {
      Security.addProvider( new BouncyCastleProvider() );
   }

   // constructors ------------------------------------------------------------

   /**
    * Constructs <code>BcPgpFactory</code> with specified algorithms
    *
    * @param symmetricAlgorithm symmetric algorithm for encryption
    * @param hashAlgorithm hash algorithm for signatures
    */
   public BcPgpFactory( int symmetricAlgorithm, int hashAlgorithm )
   {
      this.symmetricAlgorithm = symmetricAlgorithm;
      this.hashAlgorithm = hashAlgorithm;
   }

   /**
    * Constructs <code>BcPgpFactory</code> with default algorithms
    */
   public BcPgpFactory()
   {
      this( PGPEncryptedData.CAST5, PGPUtil.SHA256 );
   }

   // PgpFactory implementation -----------------------------------------------

   public Encrypter createEncrypter( PGPPublicKey publicKey, PGPPrivateKey signingKey, String signerUserId, boolean withIntegrityCheck, boolean compress, boolean armor )
   {
      int keyAlgorithm = signingKey != null ? toAlgorithmCode( signingKey.getKey().getAlgorithm() ) : 0;

      return new PgpEncrypter( publicKey, symmetricAlgorithm, signingKey, keyAlgorithm, hashAlgorithm, signerUserId, withIntegrityCheck, compress, armor );
   }

   public Decrypter createDecrypter( PGPSecretKeyRing keyRing, char[] passPhrase, PGPPublicKeyRing pubRing )
   {
      return new PgpDecrypter( keyRing, passPhrase, pubRing );
   }

   public Signer createSigner( PGPPrivateKey signingKey, String signerUserId )
   {
      return new PgpSigner( signingKey, toAlgorithmCode( signingKey.getKey().getAlgorithm() ), hashAlgorithm, signerUserId );
   }

   public Verifier createVerifier( PGPPublicKeyRing publicKeyRing )
   {
      return new PgpVerifier( publicKeyRing );
   }

   public KeySigner createKeySigner( PGPPrivateKey signingKey ) throws CreationException
   {
      return new PgpKeySigner2( signingKey, toAlgorithmCode( signingKey.getKey().getAlgorithm() ) );
   }

   // utility methods ---------------------------------------------------------

   private int toAlgorithmCode( String alg )
   {
      if( alg.equalsIgnoreCase( algorithmNames[ 0 ] ) )
      {
         return PGPPublicKey.RSA_GENERAL;
      }
      else if( alg.equalsIgnoreCase( algorithmNames[ 3 ] ) )
      {
         return PGPPublicKey.DSA;
      }
      else if( alg.equalsIgnoreCase( algorithmNames[ 1 ] ) )
      {
         return PGPPublicKey.ELGAMAL_ENCRYPT;
      }
      else
      {
         throw new IllegalArgumentException( algorithmNames[ 2 ] + alg );
      }
   }

   //Utility methods ----------------------------------------------------------

   //decoding of the obfuscated string constants

   private static char[] prepareChars( String in )
   {
      char[] out = in.toCharArray();

      if( out.length == 1 )
         out[ 0 ] = (char)(out[ 0 ] ^ 0x5b);

      return out;
   }

   private static String decodeString( char[] in )
   {
      for( int i=0, n=in.length; i<n; i++ )
      {
         in[ i ] = (char)(in[ i ] ^ new int[] { 0x77, 0x2b, 0x19,  0x11,0x5b }[ i % 5 ]);
      }

      return (new String( in )).intern();
   }
}
