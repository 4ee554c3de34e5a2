package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles {@link NotificationEvent NotificationEvent} instances.
 *
 */
public interface NotificationEventHandler extends EventHandler {

    /**
     * Called for every NotificationEvent.
     *
     * @param event notification event
     */
    void onNotification(NotificationEvent event);
}
