/*
 * Event that carries a ClientConfig to handlers. dispatch runs iterateHandlers, then assertHandled
 * requires that some handler called setHandled, and it returns the event itself so callers can
 * chain reads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientConfig;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ClientEvent
	extends AbstractEvent {

	public ClientEvent(EventContext context, ClientConfig client) {
		super(context);
		
		Assert.notNull(client);
		
		this.client = client;
	}

	public ClientConfig getClient() {
		return client;
	}

	@Override
	public void setHandled() {
		super.setHandled();
	}

	public ClientEvent dispatch() {
		iterateHandlers();
		
		assertHandled();
		
		return this;
	}
	
	@Override
	protected void accept(EventHandler eventHandler) {
		((ResourceEventHandler3) eventHandler).handleEvent(this);
	}
	
	private final ClientConfig client;
}
