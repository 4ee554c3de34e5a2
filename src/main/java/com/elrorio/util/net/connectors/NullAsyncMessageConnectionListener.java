/*
 * Listener for message connections whose four callbacks all do nothing, so messages, errors,
 * closes and idle events are dropped. It fits where a listener is required but no reaction is
 * wanted.
 */
package com.elrorio.util.net.connectors;

import com.elrorio.util.net.AsyncMessageConnection;
import com.elrorio.util.net.AsyncMessageConnection$Listener;
import com.elrorio.util.net.ConnectionException;

public class NullAsyncMessageConnectionListener implements AsyncMessageConnection$Listener {

    public void onMessage(AsyncMessageConnection connection, Object message) {
    }

    public void onError(AsyncMessageConnection connection, ConnectionException error) {
    }

    public void onConnectionClosed(AsyncMessageConnection connection) {
    }

    public void onIdle(AsyncMessageConnection connection) {
    }

}
