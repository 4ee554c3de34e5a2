/*
 * Event handler contract for a single DataEvent callback.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SessionCloseListener extends EventHandler{
    void handleEvent(DataEvent event);
}
