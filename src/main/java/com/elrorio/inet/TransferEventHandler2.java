package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link SigningRequest}s.
 */
public interface TransferEventHandler2 extends EventHandler {

    void onTransfer(SigningRequest event);
}
