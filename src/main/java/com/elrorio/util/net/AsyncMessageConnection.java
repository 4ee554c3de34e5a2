package com.elrorio.util.net;

/**
 * A connection whose received messages its listener is told.
 */
public interface AsyncMessageConnection extends Connection {
}
