package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface ManagerConnectedHandler extends EventHandler {
    void onManagerConnected(ManagerConnectedEvent event);
}
