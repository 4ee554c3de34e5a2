/*
 * StoreAccountMsg is a manager message that carries a domain name and an Account, both required to
 * be non-null. It dispatches itself to a StoreAccountMsg$Handler. createOutgoing fetches a fresh
 * id from GetIdRequest, while the assembler supplies the id when the message arrives. getName
 * returns strings[0], and getParametersString appends the id to strings[1]. The field initializer
 * fills strings once via prepare and decrypt.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StoreAccountMsg extends ManagerMsg {

  private final String domainName;

  private final Account account;

  private static final String[] strings = {
    decrypt(prepare("")), decrypt(prepare(""))
  };

  public static StoreAccountMsg createOutgoing(
      ClientSessionContext ctx, String domainName, Account account) {
    // Fires one GetIdRequest per call. The constructor then checks domainName and account for
    // null.
    return new StoreAccountMsg(ctx, new GetIdRequest(ctx).fire().getId(), domainName, account);
  }

  public String getDomainName() {
    return domainName;
  }

  public Account getAccount() {
    return account;
  }

  public StoreAccountMsg(
      ClientSessionContext sessionCtx, long id, String domainName, Account account) {
    super(sessionCtx, id);
    // Each argument is asserted before it is assigned. If domainName is null, the account is never
    // checked or stored.
    Assert.notNull(domainName);
    this.domainName = domainName;
    Assert.notNull(account);
    this.account = account;
  }

  public String getName() {
    return strings[0];
  }

  public String getParametersString() {
    // Only the id is shown here. For example, id 3 appends "3"; the domain name and account are
    // not included.
    return strings[1] + id;
  }

  /**
   * The cast throws ClassCastException unless the handler implements StoreAccountMsg$Handler.
   */
  protected void accept(EventHandler eventHandler) {
    ((StoreAccountMsg$Handler) eventHandler).handle(this);
  }

  /**
   * A single character is XORed with 0x7b (123), the index-4 key, and then with 86 at index 0.
   */
  private static char[] prepare(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x7b;
    }
    return chars;
  }

  // Decodes an obfuscated string constant with a repeating five-value XOR key.
  private static String decrypt(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      // Index 9 gives 9 % 5 = 4, which falls to the default key of 123.
      switch (i % 5) {
        case 0:
          key = 86;
          break;
        case 1:
          key = 3;
          break;
        case 2:
          key = 5;
          break;
        case 3:
          key = 21;
          break;
        default:
          key = 123;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
