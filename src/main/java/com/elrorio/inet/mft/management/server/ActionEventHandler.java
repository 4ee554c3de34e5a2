/*
 * Callback contract for event-framework handlers that receive a DomainFileEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ActionEventHandler extends EventHandler {

    void handle(DomainFileEvent event);
}
