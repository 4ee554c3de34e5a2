/*
 * Named event that asks bound handlers for an account list: dispatch runs the handlers and returns
 * the event, and a handler answers through setAccounts, which stores the array and marks the event
 * handled.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class AccountListEvent extends AbstractEvent {
    private final String name;
    private Account[] accounts;

    public AccountListEvent(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Account[] getAccounts() {
        // Until a handler answers, callers get an empty array, never null.
        return accounts != null ? accounts : new Account[0];
    }

    public void setAccounts(Account[] accounts) {
        Assert.notNull(accounts);
        this.accounts = accounts;
        setHandled();
    }

    public AccountListEvent dispatch() {
        iterateHandlers();
        return this;
    }

    /**
     * Each handler bound for this event must be a ListEventHandler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ListEventHandler) handler).onEvent(this);
    }
}
