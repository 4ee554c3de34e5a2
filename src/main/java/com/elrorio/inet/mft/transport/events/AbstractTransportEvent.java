package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * An event of a client connection to one of the domain's services: it keeps both ends of the
 * connection as they were when the event was made.
 */
public abstract class AbstractTransportEvent extends AbstractDomainEvent {

    private final String serverIP;
    private final int serverPort;
    private final String clientIP;
    private final int clientPort;

    protected AbstractTransportEvent(EventContext context, Connection connection) {
        super(context);
        Assert.notNull(connection);
        this.serverIP = connection.getLocalAddress();
        this.serverPort = connection.getLocalPort();
        this.clientIP = connection.getRemoteAddress();
        this.clientPort = connection.getRemotePort();
    }

    public String getServerIP() {
        return serverIP;
    }

    public int getServerPort() {
        return serverPort;
    }

    public String getClientIP() {
        return clientIP;
    }

    public int getClientPort() {
        return clientPort;
    }
}
