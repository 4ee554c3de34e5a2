/*
 * Wraps a non-null Message in a session-bound event that is delivered to
 * StatusEventHandler6.onStatusEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ConnectionEvent2 extends ContextEvent2 {

    private final Message target;

    public ConnectionEvent2(ClientSessionContext context, Message target) {
        super(context);
        Assert.notNull(target);
        this.target = target;
    }

    public Message getTarget() {
        return target;
    }

    protected void accept(EventHandler handler) {
        ((StatusEventHandler6) handler).onStatusEvent(this);
    }
}
