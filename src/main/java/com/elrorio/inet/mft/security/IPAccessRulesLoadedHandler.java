/*
 * Callback that IPAccessRulesLoadedEvent.accept casts its handlers to and invokes.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

public interface IPAccessRulesLoadedHandler extends EventHandler {

    void handle(IPAccessRulesLoadedEvent ipAccessRulesLoadedEvent);

}
