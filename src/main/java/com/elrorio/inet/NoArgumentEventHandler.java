package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface NoArgumentEventHandler extends EventHandler {

    public void onStatusPacket(NoArgumentEvent event);
}
