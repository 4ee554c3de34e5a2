package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ByteRangeEvent}s.
 */
public interface PacketListener extends EventHandler {

    void onWindowAdjust(ByteRangeEvent event);
}
