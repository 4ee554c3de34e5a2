/*
 * Callback type that RunTriggerMessage.accept casts its handler to; the handler receives the
 * message object.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface RunTriggerMessage$Handler extends EventHandler {
	public void handle(RunTriggerMessage message);
}
