/*
 * Callback type that SetSearchingServiceConfigurationMsg.accept casts its handler to, so the
 * message reaches the handler through handle.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetSearchingServiceConfigurationMsg$Handler extends EventHandler {

    public abstract void handle(SetSearchingServiceConfigurationMsg msg);
}
