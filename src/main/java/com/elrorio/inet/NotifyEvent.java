/*
 * An event with no data of its own: fire runs AbstractEvent's iterateHandlers, and accept casts
 * each handler it receives to NotifyEventHandler2.
 */
package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class NotifyEvent extends AbstractEvent
{
	public NotifyEvent(EventContext context)
	{
		super(context);
	}

	public void fire()
	{
		iterateHandlers();
	}

	@Override
	protected void accept(EventHandler handler)
	{
		((NotifyEventHandler2) handler).handle(this);
	}
}
