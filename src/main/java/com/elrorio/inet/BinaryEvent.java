/*
 * Holds a raw byte payload and a boolean flag for an event tied to a client session, and exposes
 * the bytes either directly or as text decoded with a fixed charset name. The name, the parameter
 * labels and the charset name come from one static table built once at class load by running
 * character arrays through toCharMask and then unmask. As a result, every instance shares the same
 * interned strings.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public abstract class BinaryEvent extends LimitedRequest {
   private final byte[] data;
   private final boolean flag;
   /**
    * Index 0 is the event name, indexes 1 to 3 are labels in the parameter string, and index 4 is
    * the charset name passed to StringTools.decode.
    */
   private static final String[] strings = new String[]{unmask(toCharMask("")), unmask(toCharMask("")), unmask(toCharMask("")), unmask(toCharMask("")), unmask(toCharMask(""))};

   protected BinaryEvent(ClientSessionContext context, byte[] data, boolean flag) {
      super(context);
      // A null payload is rejected here, so getData and getDataText never see null. The array is
      // kept as given, not copied.
      Assert.notNull(data);
      this.data = data;
      this.flag = flag;
   }

   public byte[] getData() {
      return this.data;
   }

   public String getDataText() {
      return StringTools.decode(this.data, strings[4]);
   }

   public boolean isFlag() {
      return this.flag;
   }

   @Override
   public String getName() {
      return strings[0];
   }

   @Override
   public String getParametersString() {
      // Combines the inherited position field, the decoded payload text and the flag, each
      // preceded by its label constant.
      return strings[2] + this.position + strings[3] + this.getDataText() + strings[1] + this.flag;
   }

   /**
    * Only a one-character array is changed here; longer arrays reach unmask unchanged.
    */
   private static char[] toCharMask(String text) {
      char[] chars = text.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x51;
      }

      return chars;
   }

   // Reverses the XOR masking applied to the string constants.
   private static String unmask(char[] chars) {
      // Each character is XORed with one of five keys chosen by i % 5, so the key pattern repeats
      // every five characters. Running the same pass twice gives back the input.
      for (int i = 0; i < chars.length; ++i) {
         int key;
         switch (i % 5) {
            case 0:
               key = 110;
               break;
            case 1:
               key = 30;
               break;
            case 2:
               key = 46;
               break;
            case 3:
               key = 100;
               break;
            default:
               key = 81;
               break;
         }

         chars[i] = (char) (chars[i] ^ key);
      }

      return new String(chars).intern();
   }
}
