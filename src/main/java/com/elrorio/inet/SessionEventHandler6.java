package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SessionEventHandler6 extends EventHandler {
    void handle(ValueEvent2 text2Event);
}
