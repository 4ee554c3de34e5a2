package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of report completion events.
 */
public interface ReportCompletedHandler extends EventHandler {

    void handle(ReportCompletedEvent event);
}
