/*
 * Callback interface whose handleTransfer receives dispatched PathEvent instances.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TransferEventHandler3 extends EventHandler {
	void handleTransfer(PathEvent evt);
}
