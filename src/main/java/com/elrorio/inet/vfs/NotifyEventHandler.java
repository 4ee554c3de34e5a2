package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler for handling {@link NotifyEvent}s.
 */
public interface NotifyEventHandler extends EventHandler {
    void onDirectoryCreate(NotifyEvent event);
}
