/*
 * Callback contract taking FailureEvent instances through a single handle method.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface TaskEventHandler extends EventHandler {
    void handle(FailureEvent event);
}
