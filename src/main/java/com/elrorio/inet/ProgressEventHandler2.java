/*
 * Event handler callback that receives a DataEvent5 through handle.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ProgressEventHandler2 extends EventHandler {

    public void handle(DataEvent5 e);
}
