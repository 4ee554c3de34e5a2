/*
 * Base for a handler that binds itself to SessionEvent2 on one session context at construction and
 * unbinds on the first such event from that context.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public abstract class AutoUnbindHandler implements RequestEventHandler2 {
    protected final ClientSessionContext eventBus;

    protected AutoUnbindHandler(ClientSessionContext eventBus) {
        Assert.notNull(eventBus);

        this.eventBus = eventBus;
        this.eventBus.bind(SessionEvent2.class, this);
    }

    public void handle(SessionEvent2 e) {
        // Events raised for other contexts leave the binding in place.
        if (e.getSessionContext() != eventBus) return;
        unbind();
    }

    public void unbind() {
        eventBus.unbind(SessionEvent2.class, this);
    }
}
