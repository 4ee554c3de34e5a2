package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ParameterizedEventHandler extends EventHandler {
    void handleResult(ParameterizedEvent event);
}
