package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface AlertEventHandler extends EventHandler {
    void onAlertEvent(ThrowableEvent event);
}
