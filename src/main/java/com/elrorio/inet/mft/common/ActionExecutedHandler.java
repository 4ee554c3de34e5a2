package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface ActionExecutedHandler extends EventHandler {
    void onActionExecuted(ActionExecutedEvent event);
}
