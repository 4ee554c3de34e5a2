/*
 * Command event carrying one string argument; ConsoleEventHandler uses it as the domain whose
 * statistics it fetches. getParametersString puts a fixed label before the argument. accept passes
 * the event to a StringParamEventHandler.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.NamedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringParamEvent extends NamedEvent {
   private final String parameter;
   /**
    * labels[1] is the event name and labels[0] the label placed before the parameter.
    */
   private static final String[] labels = new String[] {decryptString(toCharBuffer("")), decryptString(toCharBuffer(""))};

   public StringParamEvent(ClientSessionContext session, String parameter) {
      super(session);
      // The argument is checked with Assert.isValidString before it is stored, so a parameter that
      // fails the check never reaches the statistics lookup.
      Assert.isValidString(parameter);
      this.parameter = parameter;
   }

   public String getParameter() {
      return parameter;
   }

   @Override
   public String getName() {
      return labels[1];
   }

   @Override
   public String getParametersString() {
      // The label is followed directly by the raw parameter, with no separator added.
      return labels[0] + parameter;
   }

   /**
    * The handler must implement StringParamEventHandler, or the cast throws ClassCastException.
    */
   @Override
   protected void accept(EventHandler handler) {
      ((StringParamEventHandler) handler).onStringParam(this);
   }

   // XOR-decodes an obfuscated string literal
   private static char[] toCharBuffer(String s) {
      char[] chars = s.toCharArray();
      if(chars.length == 1)
         chars[0] = (char)(chars[0]^20);
      return chars;
   }

   private static String decryptString(char[] chars) {
      // Each char is XORed in place with a key cycled by index mod 5; for example index 4 uses key
      // 20. The result is interned.
      for(int i = 0, length = chars.length; i < length; i++)
         chars[i] = (char)(chars[i] ^ ((i % 5 == 0) ? 118 : (i % 5 == 1) ? 113 : (i % 5 == 2) ? 108 : (i % 5 == 3) ? 22  : 20));
      return new String(chars).intern();
   }
}
