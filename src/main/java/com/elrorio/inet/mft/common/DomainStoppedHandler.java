package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface DomainStoppedHandler extends EventHandler {
    void handle(DomainStoppedEvent event);
}
