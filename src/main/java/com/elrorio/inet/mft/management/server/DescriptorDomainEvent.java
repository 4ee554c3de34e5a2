package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * This event carries a service descriptor to its handlers.
 *
 * @see ServiceDescriptor
 * @see DescriptorDomainEventHandler
 */
public class DescriptorDomainEvent extends AbstractDomainEvent {

	private final ServiceDescriptor descriptor;

	/**
	 * Constructs a new instance with the specified domain and service descriptor.
	 */
	public DescriptorDomainEvent(Domain owner, ServiceDescriptor descriptor) {
		super(owner);

		Assert.notNull(descriptor);

		this.descriptor = descriptor;
	}

	public ServiceDescriptor getDescriptor() {
		return descriptor;
	}

	/**
	 * Forwards an invocation to a handler.
	 *
	 * @param handler A handler receiving an invocation
	 * @see EventHandler
	 */
	@Override
	protected void accept(EventHandler handler) {
		((DescriptorDomainEventHandler)handler).handleDescriptorDomainEvent(this);
	}
}
