package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface KeyPairHandler extends EventHandler {
    void handle(KeyPairEvent event);
}
