/*
 * StopDomainMsg is a manager message that names one domain, which is required to be non-null. It
 * dispatches itself to a StopDomainMsg$Handler. createOutgoing takes a fresh id from GetIdRequest,
 * while the assembler supplies the id on receipt. Here getName returns strings[1] and
 * getParametersString appends the id to strings[0], the reverse of the sibling messages. The field
 * initializer fills strings once via prepare and decrypt.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StopDomainMsg extends ManagerMsg {

  private final String domainName;

  private static final String[] strings = {
    decrypt(prepare("")), decrypt(prepare(""))
  };

  public static StopDomainMsg createOutgoing(ClientSessionContext ctx, String domainName) {
    // Fires one GetIdRequest per call and builds the message with the id it returns.
    return new StopDomainMsg(ctx, new GetIdRequest(ctx).fire().getId(), domainName);
  }

  public String getDomainName() {
    return domainName;
  }

  public StopDomainMsg(ClientSessionContext sessionCtx, long id, String domainName) {
    super(sessionCtx, id);
    // A null name is rejected here, so getDomainName never returns null and store always has a
    // value to write.
    Assert.notNull(domainName);
    this.domainName = domainName;
  }

  public String getName() {
    return strings[1];
  }

  public String getParametersString() {
    // For example, id 12 appends "12" to strings[0].
    return strings[0] + id;
  }

  /**
   * The cast throws ClassCastException unless the handler implements StopDomainMsg$Handler.
   */
  protected void accept(EventHandler eventHandler) {
    ((StopDomainMsg$Handler) eventHandler).handle(this);
  }

  /**
   * A one-character input is XORed with 0x34 (52), the index-4 key, and then with 13 at index 0.
   */
  private static char[] prepare(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x34;
    }
    return chars;
  }

  // Decodes an obfuscated string constant with a repeating five-value XOR key.
  private static String decrypt(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      // Index 5 wraps to 5 % 5 = 0 and so takes key 13.
      switch (i % 5) {
        case 0:
          key = 13;
          break;
        case 1:
          key = 30;
          break;
        case 2:
          key = 64;
          break;
        case 3:
          key = 81;
          break;
        default:
          key = 52;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
