/*
 * Carries the ManagerSubsystem whose connection has just been closed; ManagerSubsystem.disconnect
 * fires it as its last step, and fire passes it to the registered handlers through
 * AbstractEvent.iterateHandlers and accept.
 */
package com.elrorio.inet.mft.management.client.api;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class ManagerDisconnectedEvent extends AbstractEvent {

    private final ManagerSubsystem manager;

    public ManagerDisconnectedEvent(EventContext context, ManagerSubsystem manager) {
        super(context);
        Assert.notNull(manager);
        this.manager = manager;
    }

    public ManagerSubsystem getManager() {
        return manager;
    }

    public void fire() {
        iterateHandlers();
    }

    /**
     * Casts without checking the type, so any handler that is not a
     * ManagerDisconnectedEvent.Handler fails here with a ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }


    public static interface Handler extends EventHandler {

        void handle(ManagerDisconnectedEvent event);

    }

}
