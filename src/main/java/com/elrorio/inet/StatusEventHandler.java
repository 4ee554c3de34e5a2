package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Status EventHandler Interface.
 */
public interface StatusEventHandler extends EventHandler {
    /**
     * On status message received.
     *
     * @param event the message received.
     * @see LongValueEvent
     */
    void onStatus(LongValueEvent event);
}
