/*
 * Callback type that ReplaceServiceMessage.accept casts its handler to. Implementors receive the
 * whole message.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/**
 *	Replace service message handler.
 */
public interface ReplaceServiceMessage$Handler extends EventHandler {

	public void handle(ReplaceServiceMessage message);
}
