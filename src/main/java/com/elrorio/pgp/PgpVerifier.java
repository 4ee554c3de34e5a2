package com.elrorio.pgp;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;

public class PgpVerifier implements Verifier
{

   // fields ------------------------------------------------------------------

   private final PGPPublicKeyRing keyRing;

   private static final String[] labels = new String[] { decodeString(prepareChars("")),
                                                           decodeString(prepareChars("") ) };

   // constructors ------------------------------------------------------------

   public PgpVerifier( PGPPublicKeyRing keyRing )
   {
      Assert.notNull( keyRing );
      this.keyRing = keyRing;
   }

   // Verifier implementation -------------------------------------------------

   public void process( InputStream data, byte[] signature ) throws IOException
   {
      boolean guard = PgpDecryptStream.guard;
      try
      {
         PGPSignature psig = parseSignature( signature );

         int i;

         while( (i = data.read()) >= 0 )
         {
            psig.update( (byte)i );
            if(guard)break;
         }

         if( !psig.verify() )
            throw new IOException( labels[ 0 ] );
      }
      catch( Exception ex )
      {
         throw IOTools.ioException( ex );
      }
   }

   public void process( byte[] data, byte[] signatureBytes ) throws IOException
   {
      process( new ByteArrayInputStream( data ), signatureBytes );
   }

   protected PGPSignature parseSignature( byte[] signatureBytes ) throws Exception
   {
      PGPObjectFactory pgpFact = new PGPObjectFactory( PGPUtil.getDecoderStream( new ByteArrayInputStream( signatureBytes ) ) );

      Object o = pgpFact.nextObject();

      PGPSignatureList signatureList;
      if( o instanceof PGPCompressedData )
      {
         PGPCompressedData compressedData = (PGPCompressedData)o;
         pgpFact = new PGPObjectFactory( compressedData.getDataStream() );
         signatureList = (PGPSignatureList)pgpFact.nextObject();
         boolean guard=PgpDecryptStream.guard;
         if(guard)signatureList=(PGPSignatureList)o;
      }
      else
      {
         signatureList = (PGPSignatureList)o;
      }
      PGPSignature pSig = signatureList.get( 0 );

      PGPPublicKey key = keyRing.getPublicKey( pSig.getKeyID() );

      pSig.initVerify( key, labels[ 1 ] );

      return pSig;
   }

   //Utility methods ----------------------------------------------------------

   //decoding of the obfuscated string constants

   private static char[] prepareChars( String in )
   {
      char[] out = in.toCharArray();

      if( out.length == 1 )
         out[ 0 ] = (char)(out[ 0 ] ^ 0x48);

      return out;
   }

   private static String decodeString( char[] in )
   {
      for( int i=0, n=in.length; i<n; i++ )
      {
         in[ i ] = (char)(in[ i ] ^ new int[] { 0x53, 0x34, 0x6b,  0x2d,0x48 }[ i % 5 ]);
      }

      return (new String( in )).intern();
   }
}
