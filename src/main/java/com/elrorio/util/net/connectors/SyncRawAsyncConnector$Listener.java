package com.elrorio.util.net.connectors;

import com.elrorio.util.net.ConnectorException;
import com.elrorio.util.net.SyncRawConnection;

/**
 * Told the connections a {@link SyncRawAsyncConnector} accepts, and its failures.
 */
public interface SyncRawAsyncConnector$Listener {

    void onConnection(SyncRawAsyncConnector connector, SyncRawConnection connection);

    void onError(SyncRawAsyncConnector connector, ConnectorException error);

}
