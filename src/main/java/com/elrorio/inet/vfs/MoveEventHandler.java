package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler for handling {@link MoveEvent2}s.
 */
public interface MoveEventHandler extends EventHandler {
    void onFileRename(MoveEvent2 event);
}
