/*
 * Collects client session contexts and, when fired, passes itself to each registered handler,
 * which must be a ConnectionEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.HashSet;
import java.util.Set;

public class ConnectionEvent extends AbstractEvent {
    /**
     * A HashSet, so adding an equal context twice keeps only one entry.
     */
    private final Set connections;

    public ConnectionEvent(EventContext eventContext) {
        super(eventContext);
        connections = new HashSet();
    }

    public void addConnection(ClientSessionContext ctx) {
        Assert.notNull(ctx);
        connections.add(ctx);
    }

    public void fire() {
        iterateHandlers();
    }

    /**
     * The cast throws ClassCastException for any handler that is not a ConnectionEventHandler.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((ConnectionEventHandler) eventHandler).handle(this);
    }

}
