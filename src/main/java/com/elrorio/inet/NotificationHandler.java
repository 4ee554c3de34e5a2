package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler interface for {@link NotificationEvent} notifications.
 */
public interface NotificationHandler extends EventHandler {

    /**
     * Called when a notification event is received.
     *
     * @param e notification event
     */
    void onNotification(NotificationEvent e);

}
