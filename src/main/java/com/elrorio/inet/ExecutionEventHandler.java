/*
 * Callback interface through which ClearChannelEvent instances reach an EventHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ExecutionEventHandler extends EventHandler {

    void onEvent(ClearChannelEvent event);
}
