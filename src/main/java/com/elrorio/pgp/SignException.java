package com.elrorio.pgp;

/**
 * Thrown when a key can not be certified.
 */
public class SignException extends Exception
{
   public SignException( Throwable cause )
   {
      super( cause );
   }
}
