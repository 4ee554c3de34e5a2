package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link MakeDirectoryEvent}s, the requests to make a directory.
 */
public interface MakeDirectoryHandler extends EventHandler {

    void handleMakeDirectory(MakeDirectoryEvent event);
}
