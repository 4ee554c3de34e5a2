package com.elrorio.util.net.connectors;

import com.elrorio.util.net.ConnectorException;
import com.elrorio.util.net.AsyncMessageConnection;

/**
 * Told the connections a {@link AsyncMessageAsyncConnector} accepts, and its failures.
 */
public interface AsyncMessageAsyncConnector$Listener {

    void onConnection(AsyncMessageAsyncConnector connector, AsyncMessageConnection connection);

    void onError(AsyncMessageAsyncConnector connector, ConnectorException error);

}
