/*
 * Holds two BigIntegers, n and e, read from one string by the constructor and written back by
 * serialize with n first and e second; if building either value fails, a KeyGenerationException is
 * thrown with a fixed message.
 */
package com.elrorio;

import java.math.BigInteger;

public class BigIntegerPair implements CipherKey 
{
   private BigInteger n;
   private BigInteger e;
   /**
    * Built once when the class loads: the literal goes through decryptChars and then
    * decryptString.
    */
   private static final String encodedMessage = decryptString( decryptChars( "" ) );
   
   
   public BigIntegerPair( String serializedKey ) throws KeyGenerationException 
   {
      try 
      {   
         // n is read from the text before the separator and e from the text after it; any
         // exception on the way, such as a null key or non-numeric text, is replaced by
         // KeyGenerationException carrying encodedMessage, and the original exception is not
         // attached.
         this.n = new BigInteger( serializedKey.substring( 0, 
            serializedKey.indexOf( "" ) ) );
                  
         this.e = new BigInteger( serializedKey.substring( 
            serializedKey.indexOf( "" ) + 1 ) );
      }
      catch ( Exception e ) 
      {
         throw new KeyGenerationException( encodedMessage );
      }
   }


   public BigInteger getFirst() 
   {
      return n;
   } 
   

   public BigInteger getSecond() 
   {
      return e;
   }


   public String serialize() 
   {
      return new String( n + "" + e );
   }
   
   
    // constant decrypter
   private static char[] decryptChars( String message )
   {
      char[] a = message.toCharArray();

      // fix for small string
      if ( a.length == 1 )
      {
         byte keyByte = 0x59;
         a[ 0 ] = ( char )( a[ 0 ] ^ keyByte );
      }

      return a;
   }


   // constant decrypter
   private static String decryptString( char[] a )
   {     
      for ( int i = 0, len = a.length; i < len; ++i )
      {
         byte keyByte = 0x59;
         
         // The key cycles every five characters; for example index 7 gives 7 % 5 = 2, so key 0x10,
         // while index 4 matches no case and keeps 0x59.
         switch ( i % 5 )
         {
            case 0: keyByte = 0x08; break;
            case 1: keyByte = 0x46; break;
            case 2: keyByte = 0x10; break;
            case 3: keyByte = 0x34; break;
            default: break;
         }
         
         a[ i ] = ( char ) ( a[ i ] ^ keyByte );         
      }
      
      return new String( a ).intern();
   }   
}
