/*
 * Represents an FTP command that carries a non-null string value and is dispatched to
 * TransferEventHandler3.handleTransfer. Its name and parameter string are fixed constants from a
 * two-entry static table built at class load. The parameter string does not include the value, so
 * logs built from it do not show the value.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class PathEvent extends Command {
   private final String value;
   private static final String[] strings = new String[]{unmask(toCharMask("")), unmask(toCharMask(""))};

   public PathEvent(ClientSessionContext context, String value) {
      super(context);
      // A null value is rejected, so getValue never returns null.
      Assert.notNull(value);
      this.value = value;
   }

   public String getValue() {
      return this.value;
   }

   @Override
   public String getName() {
      return strings[1];
   }

   @Override
   public String getParametersString() {
      return strings[0];
   }

   @Override
   protected void accept(EventHandler handler) {
      // Any handler that is not a TransferEventHandler3 causes a ClassCastException here.
      TransferEventHandler3 transferHandler = (TransferEventHandler3) handler;
      transferHandler.handleTransfer(this);
   }

   /**
    * Only a one-character array is changed before unmask runs.
    */
   private static char[] toCharMask(String text) {
      char[] chars = text.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x5a;
      }

      return chars;
   }

   // Reverses the XOR masking applied to the string constants.
   private static String unmask(char[] chars) {
      // The key is chosen by i % 5, so the five keys repeat along the array.
      for (int i = 0; i < chars.length; ++i) {
         int key;
         switch (i % 5) {
            case 0:
               key = 58;
               break;
            case 1:
               key = 14;
               break;
            case 2:
               key = 25;
               break;
            case 3:
               key = 72;
               break;
            default:
               key = 90;
               break;
         }

         chars[i] = (char) (chars[i] ^ key);
      }

      return new String(chars).intern();
   }
}
