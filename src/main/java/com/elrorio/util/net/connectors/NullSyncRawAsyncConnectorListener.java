/*
 * Connector listener that ignores both new connections and connector errors. A connection handed
 * to onConnection is neither used nor closed here.
 */
package com.elrorio.util.net.connectors;

import com.elrorio.util.net.ConnectorException;
import com.elrorio.util.net.SyncRawConnection;

public class NullSyncRawAsyncConnectorListener implements SyncRawAsyncConnector$Listener {

    public void onConnection(SyncRawAsyncConnector connector, SyncRawConnection connection) {
    }

    public void onError(SyncRawAsyncConnector connector, ConnectorException error) {
    }

}
