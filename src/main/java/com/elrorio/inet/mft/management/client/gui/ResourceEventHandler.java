/*
 * An event handler contract that adds a single method receiving a ServiceEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ResourceEventHandler extends EventHandler {

    void handle(ServiceEvent event);
}
