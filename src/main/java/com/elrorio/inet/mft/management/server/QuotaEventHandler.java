/*
 * Contract for handlers that receive SessionStateEvent through the event framework.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface QuotaEventHandler extends EventHandler {

    void handle(SessionStateEvent sessionStateEvent);
}
