/*
 * Event-handler callback that receives ServiceStateEvent2 notifications.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceEventHandler5 extends EventHandler {
    public void handle(ServiceStateEvent2 stateEvent);
}
