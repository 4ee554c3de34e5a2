package com.elrorio.util.net.connectors;

import com.elrorio.util.net.ConnectorException;
import com.elrorio.util.net.AsyncRawConnection;

/**
 * Told the connections a {@link AsyncRawAsyncConnector} accepts, and its failures.
 */
public interface AsyncRawAsyncConnector$Listener {

    void onConnection(AsyncRawAsyncConnector connector, AsyncRawConnection connection);

    void onError(AsyncRawAsyncConnector connector, ConnectorException error);

}
