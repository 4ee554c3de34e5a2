/*
 * Callback contract for handlers that are notified of a KeystoreEvent2 through handle.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceEventHandler2 extends EventHandler {

    void handle(KeystoreEvent2 keystoreEvent2);

}
