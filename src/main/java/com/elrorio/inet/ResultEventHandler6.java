/*
 * Event handler that receives TextMessageCommand events through onResult.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResultEventHandler6 extends EventHandler {
    void onResult(TextMessageCommand event);
}
