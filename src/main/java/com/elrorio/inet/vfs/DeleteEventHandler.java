/*
 * Callback interface through which event handlers receive a DeleteEvent.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface DeleteEventHandler extends EventHandler  {
    void onUploadAborted(DeleteEvent event);
}
