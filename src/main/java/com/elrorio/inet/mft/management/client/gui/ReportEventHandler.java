/*
 * Handler contract for receiving ServiceDescriptorEvent through onReportEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ReportEventHandler extends EventHandler {
    void onReportEvent(ServiceDescriptorEvent event);
}
