/*
 * Asks handlers to react to an account fixed at construction; dispatch runs every handler and then
 * asserts that one of them called setHandled.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Event that notifies handlers about an account.
 *
 */
public class AccountNotifyEvent extends AbstractEvent {
    //-- Members -------------------------------------------------------------

    private final Account account;

    //-- Constructors --------------------------------------------------------

    public AccountNotifyEvent(EventContext context, Account account) {
        super(context);

        // The account is checked before storing, so getAccount has a value from construction on.
        Assert.notNull(account);
        this.account = account;
    }

    //-- AccountEvent --------------------------------------------------------

    public Account getAccount() {
        return account;
    }

    //-- AbstractEvent Interface ---------------------------------------------

    public void setHandled() {
        // A public override that only delegates, so handlers holding the event can mark it
        // handled.
        super.setHandled();
    }

    public AccountNotifyEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Registered handlers must implement AccountNotifyHandler, or this cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((AccountNotifyHandler)handler).onAccountNotify(this);
    }

}
