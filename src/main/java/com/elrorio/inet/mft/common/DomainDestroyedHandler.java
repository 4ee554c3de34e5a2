package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface DomainDestroyedHandler extends EventHandler {
    void handle(DomainDestroyedEvent event);
}
