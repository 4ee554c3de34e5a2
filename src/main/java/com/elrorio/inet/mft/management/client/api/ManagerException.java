package com.elrorio.inet.mft.management.client.api;

/**
 * A failure of a management call: the server could not be reached, or refused or failed the request.
 */
public class ManagerException extends Exception {

    public ManagerException(String message) {
        super(message);
    }

    public ManagerException(Throwable cause) {
        super(cause);
    }
}
