/*
 * Callback interface through which ValueEvent instances reach an EventHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StatusEventHandler7 extends EventHandler {

    void onEvent(ValueEvent event);
}
