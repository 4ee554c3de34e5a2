/*
 * Event that carries a non-null username and password to handlers implementing LockoutListener;
 * dispatch runs them and then checks that the event was marked handled.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class UserCredentialsEvent extends AbstractEvent {
    private final String username;
    private final String password;

    /**
     * Both strings are checked for null before they are assigned, so a constructed event always
     * holds a username and a password.
     */
    public UserCredentialsEvent(final EventContext eventContext, final String text, final String text2) {
        super(eventContext);
        Assert.notNull(text);
        this.username = text;
        Assert.notNull(text2);
        this.password = text2;
    }

    public String getUsername() {
        return this.username;
    }

    public String getPassword() {
        return this.password;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * Runs the handlers, then assertHandled checks the handled flag; returns this so calls can be
     * chained.
     */
    public UserCredentialsEvent dispatch() throws HandleException {
        this.iterateHandlers();
        this.assertHandled();
        return this;
    }

    /**
     * Every handler is cast to LockoutListener, so a handler of any other type bound to this event
     * raises ClassCastException.
     */
    @Override
    protected void accept(final EventHandler eventHandler) {
        ((LockoutListener)eventHandler).handleLockout(this);
    }
}
