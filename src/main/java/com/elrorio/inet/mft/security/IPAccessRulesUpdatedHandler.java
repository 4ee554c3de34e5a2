/*
 * Callback for handlers that receive an IPAccessRulesUpdatedEvent.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

public interface IPAccessRulesUpdatedHandler extends EventHandler {

    void handle(IPAccessRulesUpdatedEvent event);

}
