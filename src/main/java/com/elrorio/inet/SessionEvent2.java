package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Event bound to a client session context.
 *
 */
public class SessionEvent2 extends ContextEvent2 {
    /**
     * Constructs an event from a session context.
     * @param  context   the session context the event belongs to.
     */
    public SessionEvent2(ClientSessionContext context) {
        super(context);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((RequestEventHandler2) handler).handle(this);
    }
}
