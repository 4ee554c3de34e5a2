/*
 * Carries a string array filled by a handler during dispatch.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class StringArrayEvent2 extends AbstractEvent
{

	private String[] values;

	public StringArrayEvent2(EventContext eventContext)
	{
		super(eventContext);
	}

	public String[] getValues()
	{
		return values;
	}

	/**
	 * Rejects null, then marks the event handled, which assertHandled checks once dispatch has
	 * offered the event to the handlers.
	 */
	public void setValues(String[] values)
	{
		Assert.notNull(values);
		this.values = values;
		setHandled();
	}

	public StringArrayEvent2 dispatch()
	{
		iterateHandlers();
		assertHandled();
		return this;
	}

	/**
	 * The cast means every handler bound for this event must implement RequestEventHandler2.
	 */
	@Override
	protected void accept(EventHandler handler)
	{
		RequestEventHandler2 eventHandler = (RequestEventHandler2)handler;
		eventHandler.handle(this);
	}
}
