package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Data EventHandler Interface
 */
public interface DataEventHandler extends EventHandler {

    /**
     * On data message received.
     *
     * @param event the message received.
     * @see PayloadMessage
     */
    void onData(PayloadMessage event);
}
