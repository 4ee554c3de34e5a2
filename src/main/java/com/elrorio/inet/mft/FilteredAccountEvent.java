/*
 * Asks handlers for one account that matches a name, a path and a string filter, and passes along
 * an AccountProvider for the lookup. The constructor rejects null for any of the four inputs, and
 * none of them changes afterwards. fire() runs each handler cast to FilteredAccountEventHandler,
 * one of which answers through setAccount. assertHandled then checks the handled flag.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.common.AccountProvider;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.StringFilter;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class FilteredAccountEvent
  extends AbstractEvent {
  private final String name;
  private final String path;
  private final StringFilter filter;
  private final AccountProvider config;
  private Account account;

  public FilteredAccountEvent
   (EventContext context, String name, String path, StringFilter filter,
    AccountProvider config) {
    super(context);
    Assert.notNull(name);
    this.name = name;
    Assert.notNull(path);
    this.path = path;
    Assert.notNull(filter);
    this.filter = filter;
    Assert.notNull(config);
    this.config = config;
  }

  public String getName() {
    return name;
  }

  public String getPath() {
    return path;
  }

  public StringFilter getFilter() {
    return filter;
  }

  public AccountProvider getConfig() {
    return config;
  }

  public Account getAccount() {
    return account;
  }

  /**
   * Within this class, this is the only place that marks the event handled, so fire() passes its
   * check only after a handler has called it.
   */
  public void setAccount(Account account) {
    Assert.notNull(account);
    this.account = account;
    setHandled();
  }

  /**
   * Returns this event so the caller can chain getAccount directly onto fire().
   */
  public FilteredAccountEvent fire() throws HandleException {
    iterateHandlers();
    assertHandled();
    return this;
  }

  protected void accept(EventHandler handler) {
    ((FilteredAccountEventHandler)handler).onFilteredAccountEvent(this);
  }
}
