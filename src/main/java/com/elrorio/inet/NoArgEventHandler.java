package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface NoArgEventHandler extends EventHandler {

    void handle(NoArgEvent event);
}
