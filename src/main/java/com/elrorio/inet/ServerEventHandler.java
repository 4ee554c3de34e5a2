package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * A listener interface for receiving {@link ServerEvent} events.
 */
public interface ServerEventHandler extends EventHandler {
	/**
	 * Handles the given event.
	 *
	 * @param event the event
	 */
	void handle(ServerEvent event);
}
