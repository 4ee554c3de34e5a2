/*
 * Callback interface through which KeyStoreEvent instances are delivered to an event handler.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface KeyStoreEventHandler extends EventHandler {

    void handle(KeyStoreEvent event);
}
