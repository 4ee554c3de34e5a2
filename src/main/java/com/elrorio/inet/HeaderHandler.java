/*
 * Declares the callback through which an event handler receives an ExitEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface HeaderHandler extends EventHandler {

    void handleHeader(ExitEvent exitEvent);
}
