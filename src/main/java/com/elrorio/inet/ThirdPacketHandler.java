package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ThirdPacketHandler extends EventHandler {
    void onUnrecognized(StringEvent stringEvent);
}
