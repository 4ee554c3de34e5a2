package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface ServicesHandler extends EventHandler {
    void handle(ServicesEvent event);
}
