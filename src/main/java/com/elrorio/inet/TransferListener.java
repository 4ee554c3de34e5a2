package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link LongEvent}s, the requests to reserve storage, and of
 * {@link StringEvent2}s.
 */
public interface TransferListener extends EventHandler {

    void handle(LongEvent event);

    void onTransferEvent(StringEvent2 event);
}
