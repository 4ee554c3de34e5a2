/*
 * Renders the file listing without changing anything. handle(PayloadEvent2) sets one session
 * attribute each for ListMsg and RefreshMsg and binds both message classes to this object.
 * handle(ListMsg) builds the list view for the request, renders it and marks the message handled.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.transport.web.storage.http.messages.ListMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.RefreshMsg;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.PayloadEvent2;

public class ListMessageHandler extends AbstractMessageHandler
    implements
      ListMsg.Handler {

  /**
   * Two session attribute names: index 0 is paired with ListMsg and index 1 with RefreshMsg.
   */
  private static final String[] messageKeys = {decodeString(prepareKey("")), decodeString(prepareKey(""))};

  public void handle(PayloadEvent2 payloadEvent) {
    ClientSessionContext cSession = payloadEvent.getPayload();
    cSession.setAttribute(messageKeys[0], ListMsg.class);
    cSession.bind(ListMsg.class, this);

    cSession.setAttribute(messageKeys[1], RefreshMsg.class);
    cSession.bind(RefreshMsg.class, this);
  }

  public void handle(ListMsg remoteMsg) {
    // No file-system call is made here. The view renders the listing for the request, and the
    // message is marked handled afterwards.
    View view = createListView(remoteMsg);
    view.render(remoteMsg.getRequest(), remoteMsg.getResponse());
    remoteMsg.setHandled();
  }

  // Decodes the obfuscated string constants.
  private static char[] prepareKey(String s) {
    // A one-character input gets one extra XOR here before decodeString. Inputs of any other
    // length pass through unchanged.
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x69;
    }
    return chars;
  }

  private static String decodeString(char[] chars) {
    // Each character is XORed with one of five key values chosen by its position modulo 5. The
    // result is interned.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 23;
          break;
        case 1:
          key = 104;
          break;
        case 2:
          key = 105;
          break;
        case 3:
          key = 21;
          break;
        default:
          key = 105;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
