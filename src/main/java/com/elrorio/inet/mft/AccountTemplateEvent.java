/*
 * Looks up an account template by name and then uses it to build accounts. fire() runs the
 * handlers, each cast to SessionEventHandler2, and one of them supplies the template through
 * setTemplate. If none does, fire() throws FinalMftException. createAccount delegates to that
 * template, so it should be called only after fire() has returned.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class AccountTemplateEvent extends AbstractEvent {
  private final String name;
  private AccountTemplate template;

  public AccountTemplateEvent
   (EventContext context, String name) {
    super(context);
    Assert.notNull(name);
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public AccountTemplate getTemplate() {
    return template;
  }

  public void setTemplate(AccountTemplate template) {
    Assert.notNull(template);
    this.template = template;
    setHandled();
  }

  /**
   * Before setTemplate the template field is null, and this call then throws NullPointerException.
   */
  public Account createAccount(String group, String name, char[] password) {
    return template.createAccount(group, name, password);
  }

  /**
   * Checks the template field itself rather than the handled flag, so only setTemplate lets fire()
   * succeed.
   */
  public AccountTemplateEvent fire() throws FinalMftException {
    iterateHandlers();
    if (template == null) {
      throw new FinalMftException();
    }
    return this;
  }

  protected void accept(EventHandler handler) {
    ((SessionEventHandler2) handler).onSessionEvent(this);
  }
}
