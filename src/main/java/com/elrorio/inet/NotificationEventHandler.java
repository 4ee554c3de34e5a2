package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles {@link SizeEvent SizeEvent} instances.
 *
 */
public interface NotificationEventHandler extends EventHandler {

    /**
     * Called for every SizeEvent.
     *
     * @param event notification event
     */
    void onNotification(SizeEvent event);
}
