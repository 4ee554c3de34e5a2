package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface DomainStartedHandler extends EventHandler {
    void handle(DomainStartedEvent event);
}
