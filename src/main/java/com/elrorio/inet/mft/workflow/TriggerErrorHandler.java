/*
 * Callback interface through which a TriggerErrorEvent is handed to a listener.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventHandler;

public interface TriggerErrorHandler extends EventHandler {
    void handle(TriggerErrorEvent event);
}
