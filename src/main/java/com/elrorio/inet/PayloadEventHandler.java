/*
 * Event handler that receives DataBlockEvent instances through onPayload.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface PayloadEventHandler extends EventHandler {
    void onPayload(DataBlockEvent bytesEvent);
}
