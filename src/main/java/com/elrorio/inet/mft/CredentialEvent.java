/*
 * Checks a password, with or without an account, by handing it to each handler cast to
 * IdEventHandler. A handler that rejects the credentials reports a BaseMftException through
 * setFailure. fire() rethrows that exception after the handlers have run. If no failure was
 * reported, fire() returns normally, even when no handler acted.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class CredentialEvent
  extends AbstractEvent {
  private final Account account;
  private final char[] password;
  /**
   * True only when the three-argument constructor supplied an account; otherwise getAccount
   * returns null.
   */
  private boolean accountSupplied;
  private BaseMftException failure;

  public CredentialEvent(EventContext context, char[] password) {
    super(context);
    Assert.notNull(password);
    this.password = password;
    this.account = null;
    this.accountSupplied = false;
  }

  public CredentialEvent
   (EventContext context, Account account, char[] password) {
    super(context);
    Assert.notNull(account);
    this.account = account;
    this.accountSupplied = true;
    Assert.notNull(password);
    this.password = password;
  }

  public Account getAccount() {
    return account;
  }

  public boolean isAccountSupplied() {
    return accountSupplied;
  }

  public char[] getPassword() {
    return password;
  }

  /**
   * A later call overwrites an earlier failure, so only the last one reported is thrown.
   */
  public void setFailure(BaseMftException failure) {
    Assert.notNull(failure);
    this.failure = failure;
    setHandled();
  }

  // Rethrows the failure reported by a handler, if any
  public void fire() throws BaseMftException {
    // Handler iteration completes before the stored failure is inspected.
    iterateHandlers();
    if (failure != null) {
      throw failure;
    }
  }

  protected void accept(EventHandler handler) {
    ((IdEventHandler)handler).onIdEvent(this);
  }
}
