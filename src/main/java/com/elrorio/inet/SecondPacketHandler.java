package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SecondPacketHandler extends EventHandler {
    void handle(EmptyEvent emptyEvent);
}
