/*
 * Callback contract receiving GroupArrayEvent instances through onFolderEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface FolderEventHandler extends EventHandler {
    void onFolderEvent(GroupArrayEvent event);
}
