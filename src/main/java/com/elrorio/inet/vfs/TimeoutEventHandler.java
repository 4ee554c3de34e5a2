/*
 * Callback interface through which event handlers receive a TimeoutEvent.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface TimeoutEventHandler extends EventHandler  {
    void onDownload(TimeoutEvent node);
}
