/*
 * Declares the single callback that receives an AccountDisabledEvent through the shared
 * EventHandler mechanism.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

public interface AccountDisabledHandler extends EventHandler {

    void handle(AccountDisabledEvent accountDisabledEvent);
}
