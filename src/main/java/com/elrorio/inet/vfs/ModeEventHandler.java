package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler for handling {@link ModeEvent}s.
 */
public interface ModeEventHandler extends EventHandler {
    void handleMode(ModeEvent event);
}
