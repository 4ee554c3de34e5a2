package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ReplyHandler3
        extends EventHandler {

    public abstract void handle(StringMessage stringpacket);
}
