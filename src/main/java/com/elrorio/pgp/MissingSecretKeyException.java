package com.elrorio.pgp;

/**
 * Thrown when the key ring lacks the secret key a message names.
 */
public class MissingSecretKeyException extends Exception
{
   private final long keyId;

   public MissingSecretKeyException( long keyId, Throwable cause )
   {
      super( cause );
      this.keyId = keyId;
   }

   public long getKeyId()
   {
      return keyId;
   }
}
