/*
 * Event asking for an open, authenticated session connection. A ConnectionOpenedHandler answers
 * with setConnection, which stores a non-null session and marks the event handled. ManagerClient
 * answers either by reusing its session or by opening and authenticating a new one.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ConnectionOpenedEvent extends AbstractEvent {

    private ClientSessionContext connection;

    public ConnectionOpenedEvent(EventContext eventContext) {
        super(eventContext);
    }

    public ClientSessionContext getConnection() {
        return connection;
    }

    public void setConnection(ClientSessionContext connection) {
        Assert.notNull(connection);
        this.connection = connection;
        setHandled();
    }

    /**
     * Handlers run first, then assertHandled checks that one supplied a connection. The method
     * declares HandleException for that path.
     */
    public ConnectionOpenedEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((ConnectionOpenedHandler) eventHandler).handleConnectionOpened(this);
    }
}
