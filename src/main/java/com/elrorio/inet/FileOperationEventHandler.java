package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ProtocolEvent}s.
 */
public interface FileOperationEventHandler extends EventHandler {

    void onFileOperation(ProtocolEvent event);
}
