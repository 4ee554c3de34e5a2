/*
 * Carries a service event class to a TbRequestHandler: accept passes the request to processRequest
 * and always returns false, and onNotHandled does nothing.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class ServiceClassRequest implements Request<TbRequestHandler> {

	private final Class eventClass;


	public ServiceClassRequest(Class eventClass) {
		// The class is checked with Assert.notNull before it is kept.
		Assert.notNull(eventClass);

		this.eventClass = eventClass;
	}


	public boolean accept(TbRequestHandler handler, EventContext responder) throws RequestException {
		handler.processRequest(this, responder);
		return false;
	}

	public void onNotHandled() throws RequestException {

	}

	public Class getEventClass() {
		return eventClass;
	}
}
