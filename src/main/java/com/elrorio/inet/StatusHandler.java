/*
 * Event handler contract with one callback, handleStatus, taking a NoArgCommand.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StatusHandler extends EventHandler {
    void handleStatus(NoArgCommand message);
}
