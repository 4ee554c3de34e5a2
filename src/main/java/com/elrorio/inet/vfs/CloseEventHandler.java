/*
 * Callback interface through which event handlers receive a CloseEvent.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface CloseEventHandler extends EventHandler  {
    void onDownloadStarted(CloseEvent event);
}
