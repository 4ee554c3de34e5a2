package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link DataEvent6}s.
 */
public interface FileInfoRequestListener extends EventHandler {

    void handleFileInfoRequest(DataEvent6 event);
}
