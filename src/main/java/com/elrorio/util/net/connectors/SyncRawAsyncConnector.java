package com.elrorio.util.net.connectors;

import com.elrorio.util.Disposable;
import com.elrorio.util.net.ConnectorException;

/**
 * Accepts connections and hands each to its listener.
 */
public interface SyncRawAsyncConnector extends Disposable {

    void start(SyncRawAsyncConnector$Listener listener) throws ConnectorException;

    void stop();

}
