/*
 * ConfirmationHandler variant that, on the session event, binds BinaryCommand to itself and
 * registers its own two codecs. It acknowledges a packet by firing a SendTask that carries the
 * packet id, the value 8 and two fixed strings from the strings table.
 */
package com.elrorio.inet;

public class PingRequestHandler extends ConfirmationHandler {
  private static final MessageCodec5[] codecs2 = new MessageCodec5[] {
      new LongBytesCodec(), new ExtendedMessageCodec()
  };
  private static final String[] strings = new String[] {
      unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars(""))
  };

  /**
   * Replaces the inherited setup entirely and does not call super.handle, so only codecs2 is
   * registered for this session here.
   */
  @Override
  public void handle(PayloadEvent2 event) {
    ClientSessionContext session = event.getPayload();
    session.bind(BinaryCommand.class, this);
    registerAll(session, codecs2);
  }

  @Override
  protected void sendAck(ClientSessionContext session, long pktId) {
    new SendTask(session, pktId, 8, strings[0], strings[1]).fire();
  }

  /**
   * Only a one-character input is changed, by XOR with 0xa, before unscrambleString applies its
   * cycling keys.
   */
  private static char[] unscrambleChars(String encrypted) {
    char[] chars = encrypted.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 0xa;
    return chars;
  }

  private static String unscrambleString(char[] encrypted) {
    for (int i = 0, k = encrypted.length; i < k; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 82;
          break;
        case 1:
          key = 79;
          break;
        case 2:
          key = 49;
          break;
        case 3:
          key = 99;
          break;
        default:
          key = 10;
          break;
      }
      encrypted[i] ^= key;
    }
    return new String(encrypted).intern();
  }
}
