/*
 * Contract for a disposable connector that reports to the given listener between its start and
 * stop calls.
 */
package com.elrorio.util.net.connectors;

import com.elrorio.util.Disposable;
import com.elrorio.util.net.ConnectorException;

public interface AsyncRawAsyncConnector extends Disposable {

    void start(AsyncRawAsyncConnector$Listener listener) throws ConnectorException;

    void stop();

}
