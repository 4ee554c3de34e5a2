/*
 * Handler contract for DataEvent4, adding one handle method to EventHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ControlEventHandler extends EventHandler {
    void handle(DataEvent4 event);
}
