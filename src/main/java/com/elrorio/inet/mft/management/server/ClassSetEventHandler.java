/*
 * Callback contract for handlers that receive a ClassSetEvent through the shared event framework.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ClassSetEventHandler extends EventHandler {

    //
    // business methods
    //

    void handleClassSetEvent(ClassSetEvent event);

}
