package com.elrorio.util.net;

/**
 * A connection whose received data its listener is told.
 */
public interface AsyncRawConnection extends Connection {
}
