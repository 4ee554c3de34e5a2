/*
 * Collects an array of accounts from handlers: fire() passes the event to each handler cast to
 * AccountArrayEventHandler, one of which answers through setAccounts. assertHandled then checks
 * the handled flag that setAccounts raises.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class AccountArrayEvent
  extends AbstractEvent {
  private Account[] accounts;

  public AccountArrayEvent(EventContext context) {
    super(context);
  }

  public Account[] getAccounts() {
    return accounts;
  }

  /**
   * Null is rejected. An empty array is accepted and still marks the event handled.
   */
  public void setAccounts(Account[] accounts) {
    Assert.notNull(accounts);
    this.accounts = accounts;
    setHandled();
  }

  /**
   * assertHandled runs only after the whole handler iteration has finished.
   */
  public AccountArrayEvent fire() throws HandleException {
    iterateHandlers();
    assertHandled();
    return this;
  }

  protected void accept(EventHandler handler) {
    ((AccountArrayEventHandler)handler).onAccountArrayEvent(this);
  }
}
