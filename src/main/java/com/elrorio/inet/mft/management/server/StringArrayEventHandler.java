/*
 * Callback contract for handlers that receive a StringArrayEvent through the shared event
 * framework.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface StringArrayEventHandler extends EventHandler {

    //
    // business methods
    //

    void handleStringArrayEvent(StringArrayEvent event);

}
