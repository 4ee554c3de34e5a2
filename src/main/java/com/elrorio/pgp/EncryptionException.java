package com.elrorio.pgp;

/**
 * Thrown when data can not be encrypted.
 */
public class EncryptionException extends Exception
{
   public EncryptionException( Throwable cause )
   {
      super( cause );
   }
}
