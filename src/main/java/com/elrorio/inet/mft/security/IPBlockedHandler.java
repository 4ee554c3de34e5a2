/*
 * Callback for handlers that receive an IPBlockedEvent.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

public interface IPBlockedHandler extends EventHandler {

    void handle(IPBlockedEvent event);

}
