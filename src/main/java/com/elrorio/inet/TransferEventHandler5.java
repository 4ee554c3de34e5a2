/*
 * Event handler that receives SignatureEvent instances through onTransfer.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TransferEventHandler5 extends EventHandler {
    void onTransfer(SignatureEvent signatureEvent);
}
