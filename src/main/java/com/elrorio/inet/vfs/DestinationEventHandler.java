package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler for handling {@link DestinationEvent}s.
 */
public interface DestinationEventHandler extends EventHandler {
    void onDirectoryChange(DestinationEvent event);
}
