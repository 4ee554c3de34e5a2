package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface FailoverSynchronizationHandler extends EventHandler {
    void handle(FailoverSynchronizationEvent event);
}
