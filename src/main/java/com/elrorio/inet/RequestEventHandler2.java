/*
 * Callback contract for handlers of SessionEvent2.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface RequestEventHandler2 extends EventHandler {
	void handle(SessionEvent2 event);
}
