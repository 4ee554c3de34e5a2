/*
 * Text reply to a console session. The constructor checks the message with Assert.isValidString.
 * send wraps the event in a ServiceEvent and fires it; ConsoleEventHandler routes it through the
 * session's ConnectionRouter, so HandleException is swallowed and callers never see a delivery
 * failure.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.NamedEvent;
import com.elrorio.inet.ServiceEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class MessageEvent extends NamedEvent {
   private final String message;
   /**
    * strings[1] is the event name and strings[0] the prefix placed before the message in the
    * parameter string.
    */
   private static final String[] strings = new String[] {decryptString(toCharBuffer("")), decryptString(toCharBuffer(""))};

   public MessageEvent(ClientSessionContext session, String message) {
      super(session);

      Assert.isValidString(message);
      this.message = message;
   }

   public String getMessage() {
      return message;
   }

   @Override
   public String getName() {
      return strings[1];
   }

   @Override
   public String getParametersString() {
      // The result is the fixed prefix followed by the raw message, with nothing added between
      // them.
      return strings[0] + message;
   }

   /**
    * Only HandleException is dropped; runtime exceptions from firing still reach the caller.
    */
   public void send() {
      try {
         new ServiceEvent(getSession(), this).fire();
      }
      catch(HandleException ex) { }
   }

   /**
    * The handler must implement MessageEventHandler, or the cast throws ClassCastException.
    */
   @Override
   protected void accept(EventHandler handler) {
      ((MessageEventHandler) handler).onMessage(this);
   }

   // XOR-decodes an obfuscated string literal
   private static char[] toCharBuffer(String s) {
      char[] chars = s.toCharArray();
      if(chars.length == 1)
         chars[0] = (char)(chars[0]^110);
      return chars;
   }

   private static String decryptString(char[] chars) {
      // Each char is XORed in place with a key cycled by index mod 5 before the string is
      // interned.
      for(int i = 0, length = chars.length; i < length; i++)
         chars[i] = (char)(chars[i] ^ ((i % 5 == 0) ? 116 : (i % 5 == 1) ? 25  : (i % 5 == 2) ? 77  : (i % 5 == 3) ? 15  : 110));
      return new String(chars).intern();
   }
}
