/*
 * Carries a pair of connections through the event system to a ConnectionRequestHandler. The
 * constructor rejects null for either connection; accept hands the request to the handler, and a
 * request nobody handled is ignored.
 */
package com.elrorio.inet.ftpsession;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class ConnectionRequest
        implements Request<ConnectionRequestHandler>
{
    private final Connection clientConnection;
    private final Connection serverConnection;

    public ConnectionRequest(Connection clientConnection, Connection serverConnection)
    {
        Assert.notNull(clientConnection);
        this.clientConnection = clientConnection;
        Assert.notNull(serverConnection);
        this.serverConnection = serverConnection;
    }

    /**
     * Passes this request and its context to the handler's single callback and returns false
     * whatever the handler did.
     */
    public boolean accept(ConnectionRequestHandler handler, EventContext context) throws Request.RequestException
    {
        handler.handleConnectionRequest(this, context);
        return false;
    }

    /**
     * Does nothing when no handler took the request.
     */
    public void onNotHandled() throws Request.RequestException
    {
    }

    public Connection getClientConnection()
    {
        return clientConnection;
    }

    public Connection getServerConnection()
    {
        return serverConnection;
    }
}
