/*
 * Represents an FTP command with no parameters that is dispatched to
 * ResponseEventHandler3.handleResponse. Its name is a single constant computed once at class load,
 * and its parameter string is always the empty literal. It holds no state of its own beyond what
 * Command keeps for the context.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.event.EventHandler;

public final class StatusEvent2 extends Command {
   /**
    * Built once when the class loads and returned by every call to getName.
    */
   private static final String nameText = unmask(toCharMask(""));

   public StatusEvent2(ClientSessionContext context) {
      super(context);
   }

   @Override
   public String getName() {
      return nameText;
   }

   @Override
   public String getParametersString() {
      return "";
   }

   /**
    * A handler that is not a ResponseEventHandler3 causes a ClassCastException.
    */
   @Override
   protected void accept(EventHandler handler) {
      ((ResponseEventHandler3) handler).handleResponse(this);
   }

   /**
    * Only a one-character array is changed before unmask runs.
    */
   private static char[] toCharMask(String text) {
      char[] chars = text.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x2b;
      }

      return chars;
   }

   // Reverses the XOR masking applied to the string constants.
   private static String unmask(char[] chars) {
      // The key is chosen by i % 5, giving a repeating five-key cycle.
      for (int i = 0; i < chars.length; ++i) {
         int key;
         switch (i % 5) {
            case 0:
               key = 15;
               break;
            case 1:
               key = 118;
               break;
            case 2:
               key = 89;
               break;
            case 3:
               key = 36;
               break;
            default:
               key = 43;
               break;
         }

         chars[i] = (char) (chars[i] ^ key);
      }

      return new String(chars).intern();
   }
}
