/*
 * Request that asks AccountRequestHandler implementations to resolve an account by its name.
 * accept forwards to handleAccountRequest, and a handler that finds the account stores it with
 * setAccount. When no handler takes the request, onNotHandled throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public final class AccountRequest
  implements Request<AccountRequestHandler> {
  private final String name;
  private Account account;private static String decodeString(char[]s0){for(int i=0,i0=s0.length;i0>i;i+=1)s0[i]=(char)(s0[i]^(i%5==0?115:i%5==1?19:i%5==2?91:i%5==3?111:50));return new String(s0).intern();}private static char[]decodeChars(String s){char[]c=s.toCharArray();if(c.length==1)c[0]=(char)(c[0]^50);return c;}public static boolean debug;private static final String[]strings={AccountRequest.decodeString(AccountRequest.decodeChars("")),AccountRequest.decodeString(AccountRequest.decodeChars(""))};

  public AccountRequest(String name) {
    Assert.notNull(name);
    this.name = name;
  }

  /**
   * Returns the handler's boolean unchanged. The request keeps no record of which handler took it.
   */
  public boolean accept(AccountRequestHandler handler, EventContext context)
    throws Request.RequestException {
    return handler.handleAccountRequest(this, context);
  }

  /**
   * Always throws, passing this request to the exception.
   */
  public void onNotHandled()
    throws Request.RequestException {
    throw new Request.RequestNotHandledException(this);
  }

  public String getName() {
    return name;
  }

  public Account getAccount() {
    return account;
  }

  /**
   * Null is rejected. A later call replaces any account stored earlier.
   */
  public void setAccount(Account account) {
    Assert.notNull(account);
    this.account = account;
  }

  /**
   * The text holds the name in single quotes, then the account, which is null before setAccount,
   * and ends with a closing brace.
   */
  public String toString() {
    return strings[1] + name + '\'' + strings[0] + account + '}';
  }
}
