package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

/**
 * Handles resource events.
 */
public interface TemplateEventHandler extends EventHandler {

    /**
     * Called when a resource event is dispatched.
     *
     * @param event Event dispatched.
     */
    void onTemplateEvent(ResourceEvent event);

}
