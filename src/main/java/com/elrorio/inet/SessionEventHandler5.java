/*
 * Callback interface through which TripleBytesCommand events reach an EventHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SessionEventHandler5 extends EventHandler {

    void onEvent(TripleBytesCommand event);
}
