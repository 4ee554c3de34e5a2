package com.elrorio.util.net;

/**
 * Thrown when a connector can't connect or accept.
 */
public class ConnectorException extends Exception {

    public ConnectorException(String message) {
        super(message);
    }

    public ConnectorException(Throwable cause) {
        super(cause);
    }

}
