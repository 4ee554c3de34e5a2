/*
 * Declares the single callback that receives a UserCredentialsEvent through the shared
 * EventHandler mechanism.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

public interface LockoutListener extends EventHandler {

    void handleLockout(UserCredentialsEvent event);
}
