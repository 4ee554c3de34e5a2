/*
 * Callback interface through which event handlers receive a RenameEvent.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface RenameEventHandler extends EventHandler  {
    void onUploadStarted(RenameEvent event);
}
