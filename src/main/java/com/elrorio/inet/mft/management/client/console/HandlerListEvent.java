/*
 * Parameterless event that asks for the list of available commands. It reports a fixed name and an
 * empty parameter string. On dispatch it calls onHandlerList, which ConsoleEventHandler answers
 * with each command's description.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.NamedEvent;
import com.elrorio.util.event.EventHandler;

public final class HandlerListEvent extends NamedEvent {
   /**
    * Computed once at class load and returned unchanged by getName.
    */
   private static final String displayName = decryptString(toCharBuffer(""));

   public HandlerListEvent(ClientSessionContext session) {
      super(session);
   }

   @Override
   public String getName() {
      return displayName;
   }

   @Override
   public String getParametersString() {
      return "";
   }

   /**
    * The handler must implement HandlerListEventHandler; any other handler fails with a
    * ClassCastException.
    */
   @Override
   protected void accept(EventHandler handler) {
      ((HandlerListEventHandler) handler).onHandlerList(this);
   }

   // XOR-decodes an obfuscated string literal
   private static char[] toCharBuffer(String s) {
      char[] chars = s.toCharArray();
      if(chars.length == 1)
         chars[0] = (char)(chars[0]^12);
      return chars;
   }

   private static String decryptString(char[] chars) {
      // Each char is XORed in place with a key cycled by index mod 5, and the result is interned.
      for(int i = 0, length = chars.length; i < length; i++)
         chars[i] = (char)(chars[i] ^ ((i % 5 == 0) ? 112 : (i % 5 == 1) ? 30  : (i % 5 == 2) ? 15  : (i % 5 == 3) ? 90 : 12));
      return new String(chars).intern();
   }
}
