/*
 * Callback interface through which event handlers receive a VfsEvent.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface VfsEventHandler extends EventHandler  {
    void handleEvent(VfsEvent event);
}
