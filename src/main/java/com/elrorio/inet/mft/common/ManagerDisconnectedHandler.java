package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface ManagerDisconnectedHandler extends EventHandler {
    void onManagerDisconnected(ManagerDisconnectedEvent event);
}
