package com.elrorio.util.net;

/**
 * A connection read and written by its user.
 */
public interface SyncRawConnection extends Connection {
}
