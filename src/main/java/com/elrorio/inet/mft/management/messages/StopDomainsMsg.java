/*
 * StopDomainsMsg is a payload-free manager message that routes itself to a StopDomainsMsg$Handler.
 * Outgoing messages get their id from a GetIdRequest in createOutgoing, and received ones take the
 * id from the assembler. getName returns strings[0], and getParametersString appends the id to
 * strings[1]. The static block computes both entries once through prepare and decrypt.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class StopDomainsMsg extends ManagerMsg {

  private static final String[] strings;
  public static StopDomainsMsg createOutgoing(ClientSessionContext ctx) {
    // Each call fires one GetIdRequest on ctx and uses the id it returns.
    return new StopDomainsMsg(ctx, new GetIdRequest(ctx).fire().getId());
  }

  public StopDomainsMsg(ClientSessionContext sessionCtx, long id) {
    super(sessionCtx, id);
  }

  public String getName() {
    return strings[0];
  }

  public String getParametersString() {
    return strings[1] + id;
  }

  /**
   * The handler must implement StopDomainsMsg$Handler, or the cast throws ClassCastException.
   */
  protected void accept(EventHandler eventHandler) {
    ((StopDomainsMsg$Handler) eventHandler).handle(this);
  }

  static {
    strings = new String[]{decrypt(prepare("")), decrypt(prepare(""))};
  }

  /**
   * Only a single character changes. It is XORed with 0x6f (111), the index-4 key, and then with
   * 68 at index 0.
   */
  private static char[] prepare(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x6f;
    }
    return chars;
  }

  // Decodes an obfuscated string constant with a repeating five-value XOR key.
  private static String decrypt(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      // Index 6 gives 6 % 5 = 1, which selects key 101.
      switch (i % 5) {
        case 0:
          key = 68;
          break;
        case 1:
          key = 101;
          break;
        case 2:
          key = 1;
          break;
        case 3:
          key = 122;
          break;
        default:
          key = 111;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
