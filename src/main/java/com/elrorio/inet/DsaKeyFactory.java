/*
 * Reads a DSA key pair from the payload of an EncryptedSecret and returns it as a KeyPairSpec
 * labelled with a constant algorithm name. The payload holds a length-prefixed byte array, which
 * is read first and then parsed as its own stream. That inner stream holds a leading integer that
 * is skipped, followed by p, g, q, y and x in that order. These values are arranged into the JDK
 * DSA public and private key specs.
 */
package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DsaKeyFactory extends AbstractKeyPairReader {
   private static final String algorithmName = decodeString(decodeChars(""));

   @Override
   protected String getKeyType() {
      return algorithmName;
   }

   @Override
   protected KeyPairSpec readKeyData(EncryptedSecret token) throws IOException {
      // The shared static toggled flag is read before parsing and flipped only after a parse
      // succeeds. If a read throws IOException, the flag is left as it was.
      boolean flag = AbstractEvent.toggled;
      DataReader4 outer = new DataReader4(new ByteArrayInputStream(token.getPayload()));
      DataReader4 reader = new DataReader4(new ByteArrayInputStream(outer.readByteArray()));
      // The first integer is read and discarded; removing this read would shift every later field
      // by one.
      reader.readBigInteger();
      BigInteger p = reader.readBigInteger();
      BigInteger g = reader.readBigInteger();
      BigInteger q = reader.readBigInteger();
      BigInteger y = reader.readBigInteger();
      BigInteger x = reader.readBigInteger();
      // DSAPublicKeySpec takes (y, p, q, g) and DSAPrivateKeySpec takes (x, p, q, g), so q and g
      // change places compared with their order in the stream.
      KeyPairSpec spec = new KeyPairSpec(algorithmName, new DSAPublicKeySpec(y, p, q, g),
              new DSAPrivateKeySpec(x, p, q, g));
      if (flag) {
         AbstractEvent.toggled = !AbstractEvent.toggled;
      }

      return spec;
   }

   /**
    * Only a one-character array is changed here before decodeString runs.
    */
   private static char[] decodeChars(String text) {
      char[] chars = text.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x38;
      }

      return chars;
   }

   // Reverses the XOR masking applied to the string constants.
   private static String decodeString(char[] chars) {
      // The key is picked by i % 5, giving a five-key cycle along the array.
      for (int i = 0; i < chars.length; ++i) {
         int key;
         switch (i % 5) {
            case 0:
               key = 106;
               break;
            case 1:
               key = 55;
               break;
            case 2:
               key = 11;
               break;
            case 3:
               key = 42;
               break;
            default:
               key = 56;
               break;
         }

         chars[i] = (char) (chars[i] ^ key);
      }

      return new String(chars).intern();
   }
}
