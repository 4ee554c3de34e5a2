package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StatusPacketHandler extends EventHandler {

    public void onStatusPacket(StatusPacket event);
}
