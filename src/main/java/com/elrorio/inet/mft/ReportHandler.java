/*
 * Listener that receives each dispatched ReportEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface ReportHandler extends EventHandler {
    void handle(ReportEvent event);
}
