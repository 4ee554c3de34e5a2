package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface CurrentTimeHandler extends EventHandler {
    void handle(CurrentTimeEvent event);
}
