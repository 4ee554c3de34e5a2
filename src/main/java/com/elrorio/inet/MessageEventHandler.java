package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for message events.
 */
public interface MessageEventHandler extends EventHandler {

    /**
     * @param event the event
     */
    public void handleMessage(NameMessage event);
}
