/*
 * Contract for a disposable connector whose connect call returns a message connection or fails
 * with ConnectorException.
 */
package com.elrorio.util.net.connectors;

import com.elrorio.util.Disposable;
import com.elrorio.util.net.AsyncMessageConnection;
import com.elrorio.util.net.ConnectorException;

public interface AsyncMessageSyncConnector extends Disposable {

    AsyncMessageConnection connect() throws ConnectorException;

}
