/*
 * Checked exception with no message or cause; code in this package can create one only by passing
 * an EmptyMarker.
 */
package com.elrorio.inet.mft.management.server;

class ServerException extends Exception {

    private ServerException() {
    }

    ServerException(final EmptyMarker marker) {
        this();
    }
}
