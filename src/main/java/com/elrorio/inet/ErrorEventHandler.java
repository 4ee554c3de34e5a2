package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler interface for {@link BinaryDataEvent} notifications.
 */
public interface ErrorEventHandler extends EventHandler {

    /**
     * Called when a {@link BinaryDataEvent} is received.
     *
     * @param e error event
     */
    void onErrorEvent(BinaryDataEvent e);

    /**
     * Called when an {@link ErrorCarryingEvent} is received.
     *
     * @param event error event
     */
    void onError(ErrorCarryingEvent event);
}
