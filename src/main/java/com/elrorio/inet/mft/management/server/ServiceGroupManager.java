/*
 * Replaces a group of running services in a registry with a new set, and starts the previous set
 * again if the new one fails. The constructor captures the services of the given classes, one
 * descriptor for each through ServiceDescriptorEvent2, and the current configurations.
 * startConfiguredServices destroys the captured services, sends a ServiceLoadEvent for each
 * captured descriptor, then starts the new descriptors with a ServiceStarter and completes a
 * ConfigurationEvent. On an exception, rollbackServices destroys whatever was started and starts
 * the captured group again.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.ServicesEvent;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.DestroyableTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.service.Service;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceGroupManager {

	private final EventContext		context;
	private final Domain			registry;
	/**
	 * The services found at construction; later calls act on this same array, not on a fresh
	 * lookup.
	 */
	private final Service[]			services;
	/**
	 * Holds one descriptor per entry of services, in the same order; rollback starts these again.
	 */
	private final ServiceDescriptor[] descriptors;
	/**
	 * The configurations read at construction, reapplied by rollback.
	 */
	private final Configuration[]	configurations;
	private final Logger			logger;
	private static final String[] messages = {
			unscramble(toScrambledChars("")),
			unscramble(toScrambledChars(""))}; 

	/**
	 * All snapshots are taken here, so they reflect the registry at construction time, not at the
	 * later start call.
	 */
	public ServiceGroupManager(EventContext context, Domain registry, Class[] classes) throws HandleException {
	    boolean abortLoops = AbstractEvent.toggled;
	    
	    Assert.notNull(context);
		this.context = context;

		Assert.notNull(registry);
		this.registry = registry;

		services = new ServicesEvent(registry).dispatch().getServicesOfClasses(classes);
		descriptors = createDescriptors(registry, services);
		configurations = new ConfigurationEvent2(this.context, registry).fire().getConfigurations();
		logger = Logger.getLogger(messages[1]);
		if (AbstractEvent.toggled) {
		    AbstractEvent.toggled = !abortLoops;
		}
	}

	/**
	 * The parameters shadow the fields: the parameters describe the new group, while the fields
	 * hold the captured old one.
	 */
	public void startConfiguredServices(ServiceDescriptor[] descriptors, Configuration[] configurations)
			throws Throwable {
		// The old services are destroyed before the new ones start, so the two groups are not
		// started side by side.
		DestroyableTools.destroy(CollectionTools.list(services));

		dispatchDescriptors(registry, this.descriptors);

		ServiceStarter serviceStarter = new ServiceStarter(context, registry);
		try {
			serviceStarter.startServices(descriptors, configurations);
			new ConfigurationEvent(context, registry, configurations).complete();
		} catch (Exception e) {
			logger.log(Level.WARNING, messages[0], e);
			rollbackServices(serviceStarter);
			throw e;
		}
	}

	public void startServices(ServiceDescriptor[] descriptors) throws Throwable {
		// With an empty configuration array, the completed ConfigurationEvent carries no
		// configurations.
		startConfiguredServices(descriptors, new Configuration[0]);
	}

	/**
	 * Destroys only the services the failed starter had already started, announces their
	 * descriptors, then restarts the captured group.
	 */
	private void rollbackServices(ServiceStarter serviceStarter) throws Throwable {
		List l = serviceStarter.getServices();
		DestroyableTools.destroy(l);

		// These descriptors are resolved through the starter's session rather than the registry.
		dispatchDescriptors(registry, createDescriptors(serviceStarter.getSession(), (Service[]) l.toArray(new Service[l.size()])));

		// Here descriptors and configurations are the fields, the group captured in the
		// constructor.
		serviceStarter.startServices(descriptors, configurations);
		new ConfigurationEvent(context, registry, configurations).complete();
	}

	private ServiceDescriptor[] createDescriptors(EventContext context, Service[] services) throws HandleException {
	    boolean abortLoops = AbstractEvent.toggled;
	    
		// The result keeps the order of services, one slot per service.
		ServiceDescriptor[] descriptors = new ServiceDescriptor[services.length];

		for (int i = 0; i < services.length; i++) {
			Service service = services[i];
			descriptors[i] = new ServiceDescriptorEvent2(this.context, context, service).dispatch()
					.getDescriptor();

			if (abortLoops) {
			    break;
			}
		}

		return descriptors;
	}

	private void dispatchDescriptors(Domain registry, ServiceDescriptor[] descriptors) throws HandleException {
	    boolean abortLoops = AbstractEvent.toggled;
	    
		for (ServiceDescriptor descriptor : descriptors) {
			new ServiceLoadEvent(context, registry, descriptor).dispatch();

			if (abortLoops) {
			    break;
			}
		}
	}

    private static char[] toScrambledChars(String value) {
        char[] array = value.toCharArray();
        if (array.length == 1) {
            array[0] ^= 0x64;
        }
        return array;
    }

    // XORs each character with a repeating five-value key
    private static String unscramble(char[] src) {
        int count;
        char[] dst = src;
        int length = dst.length;
        for (int i = 0; length > i; i++) {
            switch (i % 5) {
                case 0:
                    count = 37;
                    break;
                case 1:
                    count = 7;
                    break;
                case 2:
                    count = 28;
                    break;
                case 3:
                    count = 70;
                    break;
                default:
                    count = 100;
            }
            dst[i] ^= count;
        }

        return new String(dst).intern();
    }

}
