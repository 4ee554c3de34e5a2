/*
 * Event pairing a client session context with a NamedEvent, dispatched to a
 * SessionLifecycleHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SessionEvent extends ContextEvent2 {
    
    private final NamedEvent session;
    
    public SessionEvent(ClientSessionContext context, NamedEvent session) {
        super(context);
        // Checked at construction, so getSession never returns null.
        Assert.notNull(session);
        this.session = session;
    }
    
    public NamedEvent getSession() {
        return session;
    }
    
    @Override
    protected void accept(EventHandler handler) {
        ((SessionLifecycleHandler) handler).handle(this);
    }
    
}
