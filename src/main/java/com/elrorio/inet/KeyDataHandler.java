package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface KeyDataHandler extends EventHandler {
    void handleRequest(KeyDataEvent2 request);
}
