package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link RangeEvent}s, the checksum requests of a file range.
 */
public interface RangeEventHandler extends EventHandler {

    void onTransferEvent(RangeEvent event);
}
