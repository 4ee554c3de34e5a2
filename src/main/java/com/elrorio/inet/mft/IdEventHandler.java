/*
 * Listener that receives CredentialEvent instances through onIdEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface IdEventHandler extends EventHandler {
    void onIdEvent(CredentialEvent event);
}
