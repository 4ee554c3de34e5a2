package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StatusEventHandler4 extends EventHandler {

    public void handle2(ConnectionEvent3 e);
}
