/*
 * Defines a handler that receives TextEvent status updates through handleEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface StatusEventHandler extends EventHandler {

    void handleEvent(TextEvent event);

}
