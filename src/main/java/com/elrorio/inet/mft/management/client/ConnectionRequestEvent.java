/*
 * Asks only for a session that already exists. ManagerClient answers only when it counts itself
 * connected and never opens a connection for this event.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ConnectionRequestEvent extends AbstractEvent {

    private ClientSessionContext connection;

    public static boolean activeFlag;

    public ConnectionRequestEvent(EventContext eventContext) {
        super(eventContext);
    }

    public ClientSessionContext getConnection() {
        return connection;
    }

    /**
     * Storing the session marks the event handled. A handler with no session simply does not call
     * this.
     */
    public void setConnection(ClientSessionContext connection) {
        Assert.notNull(connection);
        this.connection = connection;
        setHandled();
    }

    /**
     * When no handler supplies a session, assertHandled fails here instead of returning an event
     * whose connection is null.
     */
    public ConnectionRequestEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((ConnectionRequestHandler) eventHandler).handleConnectionRequest(this);
    }
}
