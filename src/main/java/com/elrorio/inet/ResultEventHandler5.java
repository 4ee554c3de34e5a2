/*
 * Callback interface through which TextCommand events reach an EventHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResultEventHandler5 extends EventHandler {

    void onEvent(TextCommand event);
}
