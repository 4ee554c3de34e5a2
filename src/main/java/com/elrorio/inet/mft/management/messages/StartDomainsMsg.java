/*
 * StartDomainsMsg is a manager message with no payload beyond its id. It routes itself to a
 * StartDomainsMsg$Handler. Outgoing instances get a fresh id from GetIdRequest before
 * construction, while incoming ones are built by the assembler with an id already read. getName
 * returns strings[0], and getParametersString appends the id to strings[1]. Both entries are
 * filled once by the static block through prepare and decrypt.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class StartDomainsMsg extends ManagerMsg {

  private static final String[] strings;
  public static StartDomainsMsg createOutgoing(ClientSessionContext ctx) {
    // Fires one GetIdRequest on the same context per call and uses the id it returns.
    return new StartDomainsMsg(ctx, new GetIdRequest(ctx).fire().getId());
  }

  public StartDomainsMsg(ClientSessionContext sessionCtx, long id) {
    super(sessionCtx, id);
  }

  public String getName() {
    return strings[0];
  }

  public String getParametersString() {
    // The id is appended as decimal text, so id 42 adds "42" to the prefix.
    return strings[1] + id;
  }

  /**
   * This is double dispatch: the handler must implement StartDomainsMsg$Handler, or the cast
   * throws ClassCastException.
   */
  protected void accept(EventHandler eventHandler) {
    ((StartDomainsMsg$Handler) eventHandler).handle(this);
  }

  static {
    strings = new String[]{decrypt(prepare("")), decrypt(prepare(""))};
  }

  /**
   * Only a one-character input is changed here. It is XORed with 0xa (10), matching decrypt's
   * index-4 key, before decrypt applies 81 at index 0.
   */
  private static char[] prepare(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0xa;
    }
    return chars;
  }

  // Decodes an obfuscated string constant with a repeating five-value XOR key.
  private static String decrypt(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      // Index 5 wraps to 5 % 5 = 0 and so takes key 81 again.
      switch (i % 5) {
        case 0:
          key = 81;
          break;
        case 1:
          key = 107;
          break;
        case 2:
          key = 46;
          break;
        case 3:
          key = 76;
          break;
        default:
          key = 10;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
