/*
 * Callback that DirectoryPathEvent.accept casts bound handlers to before calling handle.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

public interface DirectoryPathEventHandler extends EventHandler {

    void handle(DirectoryPathEvent event);
    
}
