/*
 * Callback interface for receiving StringPairEvent instances through handleRequest.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface RequestEventHandler4 extends EventHandler {
	void handleRequest(StringPairEvent evt);
}
