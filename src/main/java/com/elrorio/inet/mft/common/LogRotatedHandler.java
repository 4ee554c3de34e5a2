package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface LogRotatedHandler extends EventHandler {
    void handle(LogRotatedEvent event);
}
