/*
 * Contract for a connector that is started with a listener to receive its events, can be stopped,
 * and reports the address it is bound to.
 */
package com.elrorio.util.net.connectors;

import com.elrorio.util.Disposable;
import com.elrorio.util.net.ConnectorException;
import com.elrorio.util.net.TransportAddress;

public interface AsyncMessageAsyncConnector extends Disposable {

    void start(AsyncMessageAsyncConnector$Listener listener) throws ConnectorException;

    void stop();

    TransportAddress getBoundAddress();

}
