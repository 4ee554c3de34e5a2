package com.elrorio.pgp;

/**
 * Thrown when the key ring lacks the public key a message names.
 */
public class MissingPublicKeyException extends Exception
{
   private final long keyId;

   public MissingPublicKeyException( long keyId, Throwable cause )
   {
      super( cause );
      this.keyId = keyId;
   }

   public long getKeyId()
   {
      return keyId;
   }
}
