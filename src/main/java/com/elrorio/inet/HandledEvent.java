package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Raised when a client session starts; its handlers greet the client and serve the session.
 */
public class HandledEvent extends ContextEvent2 {

    public HandledEvent(ClientSessionContext context) {
        super(context);
    }

    public ClientSessionContext getSession() {
        return getSessionContext();
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    /** Runs the handlers; fails with a HandleException when none took the session. */
    @Override
    public void dispatch() {
        iterateHandlers();
        assertHandled();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((MessageHandler) handler).handle(this);
    }
}
