package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

/** Shows the statistics a {@link StatisticsEvent} carries. */
public interface ValueHandler extends EventHandler {

    void handleValueEvent(StatisticsEvent event);
}
