package com.elrorio.pgp;

import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

/**
 * Creates the PGP operations: encryption, decryption, signing, verification
 * and key certification.
 */
public interface PgpFactory
{
   Encrypter createEncrypter( PGPPublicKey publicKey, PGPPrivateKey signingKey, String signerUserId, boolean withIntegrityCheck, boolean compress, boolean armor );

   Decrypter createDecrypter( PGPSecretKeyRing keyRing, char[] passPhrase, PGPPublicKeyRing pubRing );

   Signer createSigner( PGPPrivateKey signingKey, String signerUserId );

   Verifier createVerifier( PGPPublicKeyRing publicKeyRing );

   KeySigner createKeySigner( PGPPrivateKey signingKey ) throws CreationException;

   /**
    * Thrown when an operation can not be created.
    */
   class CreationException extends Exception
   {
      public CreationException( Throwable cause )
      {
         super( cause );
      }
   }
}
