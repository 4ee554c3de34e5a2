/*
 * Callback interface whose handleResponse receives each dispatched StatusEvent2.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResponseEventHandler3 extends EventHandler {
	void handleResponse(StatusEvent2 evt);
}
