package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link StatisticsMsg}. */
public interface StatisticsMsg$Handler extends EventHandler {
    void handle(StatisticsMsg msg);
}
