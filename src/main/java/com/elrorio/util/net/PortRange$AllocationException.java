package com.elrorio.util.net;

/**
 * Thrown when a port range has no free port.
 */
public class PortRange$AllocationException extends Exception {

    public PortRange$AllocationException(String message) {
        super(message);
    }

    public PortRange$AllocationException(Throwable cause) {
        super(cause);
    }

}
