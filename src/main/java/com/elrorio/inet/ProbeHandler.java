package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ProbeHandler
        extends EventHandler {

    public abstract void handle(EmptyMessage2 emptypacket2);
}
