package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler interface for {@link ConnectionEvent2} notifications.
 */
public interface StatusEventHandler6 extends EventHandler {

    /**
     * Called when a {@link ConnectionEvent2} is received.
     *
     * @param e message notification
     */
    void onStatusEvent(ConnectionEvent2 e);

}
