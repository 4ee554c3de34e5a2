/*
 * Refuses WebDAV PROPPATCH requests. The session hook binds this instance to ProppatchMsg on the
 * client session, and each message gets a 501 Not Implemented error and is then marked handled.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.ProppatchMsg;
import com.elrorio.inet.PayloadEvent2;

import javax.servlet.http.HttpServletResponse;

/**
 * A handler for the PROPPATCH message.
 * 
 */
public class ProppatchMsgHandler extends AbstractMessageHandler implements ProppatchMsg.Handler {
   /**
    * Session attribute name under which the message class is stored; it is built at class
    * initialisation through xorChars and xorToString.
    */
   private static final String messageAttribute = xorToString(xorChars(""));

   public void handle(PayloadEvent2 event) {
      ClientSessionContext sessionContext = event.getPayload();
      sessionContext.setAttribute(messageAttribute, ProppatchMsg.class);
      sessionContext.bind(ProppatchMsg.class, this);

   }

   public void handle(ProppatchMsg msg) {
      // No property change is attempted for any request.
      sendError(msg.getResponse(), HttpServletResponse.SC_NOT_IMPLEMENTED);
      msg.setHandled();
   }

   /**
    * Only a one-character input is XORed, with a mask of its own; longer input is returned as
    * copied.
    */
   private static char[] xorChars(String string) {
      char[] letters = string.toCharArray();
      if (letters.length == 1) {
         letters[0] ^= 0x76;
     }
      return letters;
   }

   /**
    * XORs each character in place with its own five-position cycling key and returns the interned
    * result.
    */
   private static String xorToString(char[] letter) {
      for (int i = 0, len = letter.length; i < len; ++i) {
         letter[i] ^= i % 5 == 0 ? 'Q' : i % 5 == 1 ? '\r' : i % 5 == 2 ? 'Z' : i % 5 == 3 ? 'b' : 'v';
     }
      return new String(letter).intern();
   }
}
