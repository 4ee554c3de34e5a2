package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Event dispatched to obtain an {@link Account}. A handler supplies the
 * account through {@link #setAccount(Account)}, which marks the event as
 * handled.
 *
 */
public class AccountEvent extends AbstractEvent {
    //-- Members -------------------------------------------------------------

    private Account account;

    //-- Constructors --------------------------------------------------------

    public AccountEvent(EventContext context) {
        super(context);
    }

    //-- AccountEvent Interface -----------------------------------------------

    /**
     * Returns the account assigned to this event.
     *
     * @return The account assigned to this event.
     */
    public Account getAccount() {
        return account;
    }

    /**
     * Sets the account for this event and marks it as handled.
     *
     * @param account The account to assign.
     */
    public void setAccount(Account account) {
        Assert.notNull(account);
        this.account = account;
        setHandled();
    }

    /**
     * Dispatches this event to any interested handlers and returns this
     * event.
     *
     * @return This event.
     * @throws HandleException if an error occurred during event dispatching.
     */
    public AccountEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    //-- AbstractEvent Interface -----------------------------------------------

    protected void accept(EventHandler handler) {
        ((AccountEventHandler)handler).onAccount(this);
    }
}
