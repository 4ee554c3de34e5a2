package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler for handling {@link HiddenEvent}s.
 */
public interface HiddenEventHandler extends EventHandler {
    void onDelete(HiddenEvent event);
}
