/*
 * Carries a login's username, account, password and remember flag to handlers. A handler reports
 * failure through setError, which also marks the event handled, and dispatch rethrows that error
 * once the handlers have run.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class LoginEvent extends AbstractEvent {

    private final String username;
    private final Account account;
    /**
     * The array passed in is kept and returned as is by getPassword.
     */
    private final char[] password;
    private final boolean remember;
    /**
     * Null until a handler calls setError; a later call replaces the earlier error.
     */
    private GuiException error;

    public LoginEvent(EventContext context, String username, Account account, char[] password, boolean remember) {
          super(context);
         Assert.notNull(username);
         this.username = username;
         Assert.notNull(account);
         this.account = account;
         Assert.notNull(password);
         this.password = password;
         this.remember = remember;
    }

    public String getUsername() {
          return username;
    }

    public Account getAccount() {
          return account;
    }

    public char[] getPassword() {
          return password;
    }

    public boolean isRemember() {
          return remember;
    }

    public void setError(GuiException error) {
         Assert.notNull(error);
         this.error = error;
        setHandled();
    }

    public void dispatch() throws GuiException {
         iterateHandlers();
         // A null error after the handlers means the login went through.
         if (error != null) {
              throw error;
         }
    }

    /**
     * Every handler reached here must be a ConfigurationEventHandler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
         ((ConfigurationEventHandler)handler).handleEvent(this);
    }
}
