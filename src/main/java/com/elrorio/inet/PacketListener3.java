package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Interface implemented by objects that receive range data events.
 */
public interface PacketListener3 extends EventHandler {

    /**
     * Called when a range data event is available.
     *
     * @param event the event.
     */
    void onPacket(RangeDataEvent event);
}
