/*
 * Collects service descriptors for a registry from DescriptorEventHandlers. Each handler receives
 * the event through accept and can either add descriptors or record a failure with setFailure,
 * which also marks the event handled. completeHandling runs the handlers, then wraps any recorded
 * failure in a HandleException. If there is no failure it returns the event so that getDescriptors
 * can read the results.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.util.ArrayList;
import java.util.List;

public class ServiceDiscoveryEvent extends AbstractEvent {

	private final Domain registry;
	private final List descriptors;
	private Throwable failure;


	public ServiceDiscoveryEvent(EventContext context, Domain registry) {
		super(context);

		Assert.notNull(registry);
		this.registry = registry;

		descriptors = new ArrayList();
	}

	public Domain getRegistry() {
		return registry;
	}

	public ServiceDescriptor[] getDescriptors() {
		// Builds a new array on each call, in the order the descriptors were added.
		return (ServiceDescriptor[]) descriptors.toArray(new ServiceDescriptor[descriptors.size()]);
	}

	public void addDescriptor(ServiceDescriptor descriptor) {
		Assert.notNull(descriptor);

		descriptors.add(descriptor);
	}

	public void setFailure(Throwable failure) {
		Assert.notNull(failure);

		this.failure = failure;
		setHandled();
	}

	public ServiceDiscoveryEvent completeHandling() throws HandleException {
		iterateHandlers();

		if (failure != null) {
			throw new HandleException(failure, this);
		}

		return this;
	}

	@Override
	protected void accept(EventHandler handler) {
		((DescriptorEventHandler) handler).handle(this);
	}

}
