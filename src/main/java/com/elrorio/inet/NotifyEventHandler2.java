package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface NotifyEventHandler2
        extends EventHandler {

    void handle(NotifyEvent notifyEvent2);
}
