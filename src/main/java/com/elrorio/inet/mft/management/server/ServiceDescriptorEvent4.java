/*
 * Domain event that carries one service descriptor, rejecting a null one through Assert.notNull at
 * construction, and dispatches itself by calling ServiceRequestHandler.handleRequest.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ServiceDescriptorEvent4
	extends AbstractDomainEvent {

	private final ServiceDescriptor descriptor;

	/**
	 * Constructs a new instance with the descriptor.
	 */
	public ServiceDescriptorEvent4(Domain owner, ServiceDescriptor descriptor) {
		super(owner);

		Assert.notNull(descriptor);

		this.descriptor = descriptor;
	}

	public ServiceDescriptor getDescriptor() {
		return descriptor;
	}

	/**
	 * Each bound handler must implement ServiceRequestHandler; any other type makes this cast
	 * throw ClassCastException.
	 */
	@Override
	protected void accept(EventHandler handler) {
		((ServiceRequestHandler)handler).handleRequest(this);
	}
}
