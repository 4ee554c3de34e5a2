package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * A listener interface for receiving {@link HandshakeEvent} events.
 */
public interface ResponseEventHandler extends EventHandler {
	/**
	 * Handles the given event.
	 *
	 * @param event the event
	 */
	void handle(HandshakeEvent event);
}
