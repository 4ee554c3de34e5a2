/*
 * Callback contract taking ReportArrayEvent instances through a single handle method.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface LogEventHandler extends EventHandler {
    void handle(ReportArrayEvent event);
}
