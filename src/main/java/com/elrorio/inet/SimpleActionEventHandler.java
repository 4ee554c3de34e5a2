package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for <i>SimpleActionEvent</i> events.
 */
public interface SimpleActionEventHandler extends EventHandler {

    /**
     * Handles the given event.
     */
    void onSimpleAction(SimpleActionEvent event);
}
