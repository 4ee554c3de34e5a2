/*
 * A context event holding only its session context, delivered to StatusEventHandler5 handlers
 * through handle.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public class HandlerEvent
	extends ContextEvent2 {

	public HandlerEvent(ClientSessionContext context) {
		super(context);
	}

	protected void accept(EventHandler handler) {
		((StatusEventHandler5) handler).handle(this);
	}
}
