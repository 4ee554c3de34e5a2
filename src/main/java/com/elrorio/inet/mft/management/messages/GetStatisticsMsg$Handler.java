package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link GetStatisticsMsg}. */
public interface GetStatisticsMsg$Handler extends EventHandler {
    void handle(GetStatisticsMsg msg);
}
