package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface NoArgEventListener extends EventHandler {

    void onReinitialize(NoArgEvent event);
}
