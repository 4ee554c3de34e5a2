package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link DataBlockMessage}s.
 */
public interface DataRequestHandler extends EventHandler {

    void onDataRequest(DataBlockMessage event);
}
