package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StatusHandler4 extends EventHandler {

    void handleStatus(BareEvent event);
}
