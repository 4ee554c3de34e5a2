package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface RangeCommandHandler extends EventHandler {

    public void onDataPacket(FixedRangeCommand event);
}
