package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link LongEvent}s, the requests to reserve storage.
 */
public interface TransferListener extends EventHandler {

    void handle(LongEvent event);
}
