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

	/**
	 * Handles the given response.
	 *
	 * @param response the response
	 */
	void onResponse(ResponseEvent2 response);
}
