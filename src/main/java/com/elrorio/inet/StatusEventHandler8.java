/*
 * Event handler callback that receives a BinaryCommand2 through handleStatus.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StatusEventHandler8 extends EventHandler {
    void handleStatus(BinaryCommand2 command);
}
