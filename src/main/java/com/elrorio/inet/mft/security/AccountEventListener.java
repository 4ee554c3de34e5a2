/*
 * Declares the single callback that receives an IPAccessRulesRequestEvent through the shared
 * EventHandler mechanism.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

public interface AccountEventListener extends EventHandler {

    void handleAccountEvent(IPAccessRulesRequestEvent event);
}
