/*
 * Event handler contract with one callback, handleClose, taking a SimpleEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface CloseHandler extends EventHandler {
    void handleClose(SimpleEvent event);
}
