package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler for handling {@link OffsetEvent}s.
 *
 * @see OffsetEvent
 */
public interface VirtualFileHandler extends EventHandler {
    void handle(OffsetEvent offsetEvent);
}
