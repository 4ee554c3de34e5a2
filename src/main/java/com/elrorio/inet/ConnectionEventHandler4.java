package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler interface for {@link SizeEvent} notifications.
 */
public interface ConnectionEventHandler4 extends EventHandler {

    /**
     * Called when a notification event is received.
     *
     * @param e notification event
     */
    void onNotification(SizeEvent e);

}
