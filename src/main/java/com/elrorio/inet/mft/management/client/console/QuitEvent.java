/*
 * Parameterless quit command event. accept hands it to a QuitEventHandler. In ConsoleEventHandler
 * that handler sends QuitMsg to the server, disconnects the console and exits the process.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.NamedEvent;
import com.elrorio.util.event.EventHandler;

public final class QuitEvent extends NamedEvent {
   /**
    * Computed once at class load; getName always returns this value.
    */
   private static final String name = decryptString(toCharBuffer(""));

   public QuitEvent(ClientSessionContext session) {
      super(session);
   }

   @Override
   public String getName() {
      return name;
   }

   @Override
   public String getParametersString() {
      return "";
   }

   /**
    * The handler must implement QuitEventHandler, or the cast throws ClassCastException.
    */
   @Override
   protected void accept(EventHandler handler) {
      ((QuitEventHandler) handler).onQuit(this);
   }

   // XOR-decodes an obfuscated string literal
   private static char[] toCharBuffer(String s) {
      char[] chars = s.toCharArray();
      if(chars.length == 1)
         chars[0] = (char)(chars[0]^1);
      return chars;
   }

   private static String decryptString(char[] chars) {
      // Each char is XORed in place with a key cycled by index mod 5, and the result is interned.
      for(int i = 0, length = chars.length; i < length; i++)
         chars[i] = (char)(chars[i] ^ ((i % 5 == 0) ? 85 : (i % 5 == 1) ? 50 : (i % 5 == 2) ? 102 : (i % 5 == 3) ? 8 : 1));
      return new String(chars).intern();
   }
}
