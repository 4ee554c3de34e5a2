package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * A listener interface for receiving {@link ConnectionEventData} events.
 */
public interface ConnectionEventHandler2 extends EventHandler {
	/**
	 * Handles the given event.
	 *
	 * @param cmd the event
	 */
	void handle(ConnectionEventData cmd);
}
