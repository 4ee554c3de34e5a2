/*
 * Event that asks its bound handlers to supply a StreamTransferTask. execute offers the event to
 * the handlers and then checks that it was handled; setResult both stores the task and marks the
 * event handled.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ResultEvent3 extends AbstractEvent {

	public ResultEvent3(EventContext context, boolean cancelled) {
		super(context);

		this.cancelled = cancelled;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public StreamTransferTask getResult() {
		return result;
	}

	/**
	 * Storing a result marks the event handled, which is what the check in execute looks for.
	 */
	public void setResult(StreamTransferTask result) {
		Assert.notNull(result);

		this.result = result;
		setHandled();
	}

	public ResultEvent3 execute() throws HandleException {

		iterateHandlers();
		// The check runs after the handlers have been iterated, so a missing result surfaces here
		// rather than as a later null from getResult.
		assertHandled();

		return this;
	}

	/**
	 * Handlers bound for this event must implement OnMessageEventHandler; any other type fails the
	 * cast.
	 */
	@Override
	protected void accept(EventHandler handler) {
		((OnMessageEventHandler) handler).onMessage(this);
	}

	private StreamTransferTask result;
	private final boolean cancelled;
}
