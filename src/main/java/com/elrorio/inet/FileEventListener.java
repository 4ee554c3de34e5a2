package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link PairedDataMessage}s, the debug messages of a session.
 */
public interface FileEventListener extends EventHandler {

    void onStatusChange(PairedDataMessage message);
}
