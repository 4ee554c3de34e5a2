/*
 * Service factory for FTP services: it builds PassiveServerService instances wrapping an
 * FtpServiceWrapper made from an FtpServiceDescriptor and a resolved FtpConfiguration. Besides
 * service requests it answers the reverse descriptor event, lookup requests that deny duplicates,
 * port verification, class-set and configuration events. It keeps each domain's list of FTP
 * descriptors in a ConfigurationStore, appending on ServiceDescriptorEvent3, removing on
 * ServiceLoadEvent and reporting them on ServiceDiscoveryEvent. Every handler synchronizes on this
 * instance, and the two store-updating handlers also lock the domain.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.transport.PassiveServerService;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import javax.net.ssl.SSLSocketFactory;

/**
 * @see com.elrorio.inet.mft.management.descriptors.ServiceDescriptor
 * @see ServiceRequestEvent
 * @see Service
 * @see PassiveServerService
 */
public class FtpServiceHandler extends AbstractServiceFactory implements LogConfigurationHandler, ProcessEventHandler, ConfigurationEventHandler, ClassSetEventHandler, DescriptorPermissionHandler {

	private static final String[] messages = {decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars(""))
	};

	/**
	 * Locales passed to each FtpServiceWrapper this factory creates; only English is offered.
	 */
	private static final Locale[] locales = new Locale[] {
		Locale.ENGLISH
	};

	/**
	 * Evaluated once at class initialization; it must stay above defaultConfiguration, which reads
	 * it while being initialized, and it also fills in any resolved configuration that has no
	 * cipher suites.
	 */
	private static final String[] cipherSuites = ((SSLSocketFactory)SSLSocketFactory.getDefault()).getDefaultCipherSuites();

	/**
	 * Fallback configuration passed when resolving a domain's or request's FTP configuration; the
	 * two numeric arguments evaluate to 300000 and 60000, and this same instance is what
	 * handle(ConfigurationEvent3) contributes.
	 */
	private static final FtpConfiguration defaultConfiguration = new FtpConfiguration("",
		"",
		null,
		true,
		true,
		false,
		false,
		60 * 5 * 1000,
		60 * 1000,
		true,
		true,
		cipherSuites, //default ciphersuites
		null, null,
		false
																			 );

	/**
	 * bindEvents is called after super(...) so the inherited context it binds on is already in
	 * place.
	 */
	public FtpServiceHandler(EventContext context, String path, DataFileFactory factory) {
		super(context, path, factory);
		bindEvents();
	}

	/**
	 * The permission check runs before the configuration is resolved or the wrapper created, so a
	 * denied request builds nothing; PermissionException becomes AccessDeniedResponse and any
	 * other Throwable is logged at WARNING and reported as ErrorResponse.
	 */
	public synchronized void handle(ServiceRequestEvent requestEvent) {
		if(!supports(requestEvent.getDescriptor()))
			return;

		try {
			requestPermission(requestEvent, PassiveServerService.class);

			FtpServiceDescriptor descriptor = (FtpServiceDescriptor)requestEvent.getDescriptor();
			FtpConfiguration configuration = resolveConfiguration(requestEvent);
			FtpServiceWrapper wrapper = FtpServiceWrapper.create(requestEvent.getOwner(), locales, configuration, descriptor);

			requestEvent.setService(new PassiveServerService(requestEvent.getOwner(), wrapper));
		}
		catch(PermissionException e) {
			requestEvent.setFailure(new AccessDeniedResponse());
		}
		catch(Throwable e) {
			logger.log(Level.WARNING, messages[0], e);
			requestEvent.setFailure(new ErrorResponse(e));
		}
	}

	/**
	 * Reverse of the service request: a running service of exactly class PassiveServerService
	 * configures an empty wrapper, whose descriptor is then set on the event.
	 */
	public synchronized void handle(ServiceDescriptorEvent2 descriptorEvent) {
		if(!isFtpService(descriptorEvent.getService()))
			return;

		PassiveServerService service = (PassiveServerService)descriptorEvent.getService();
		FtpServiceWrapper wrapper = FtpServiceWrapper.createEmpty();
		service.configure(wrapper);

		descriptorEvent.setDescriptor(wrapper.getDescriptor());
	}

	/**
	 * @throws NullPointerException if descriptorPersistenceEvent is null
	 */
	@Override
	public synchronized void handle(ServiceDescriptorEvent3 descriptorPersistenceEvent) {
		if(!supports(descriptorPersistenceEvent.getDescriptor())) {
			return;
		}

		// Read-modify-write of the domain's stored list: existing descriptors are loaded, the
		// event's descriptor is appended and the whole array saved, or a one-element array is
		// saved when the store returns null. Duplicates are not checked, so appending an already
		// stored descriptor stores it twice. Any Throwable is logged and set as a FailureEvent.
		try {
			Domain domain = descriptorPersistenceEvent.getOwner();
			// Holding the domain lock across load and save keeps another holder of the same lock
			// from interleaving its own update and losing one of the two changes.
			synchronized(domain) {
				ConfigurationStore configurationStore = openStore(domain, true);
				ServiceDescriptor[] descriptors = configurationStore.loadDescriptors();
				if(descriptors != null) {
					List descriptorsList = new ArrayList(Arrays.asList(descriptors));
					descriptorsList.add(descriptorPersistenceEvent.getDescriptor());
					configurationStore.saveDescriptors((ServiceDescriptor[])descriptorsList.toArray(new ServiceDescriptor[descriptorsList.size()]));
					if(instanceCount != 0) {
						configurationStore.saveDescriptors(new ServiceDescriptor[]{
							descriptorPersistenceEvent.getDescriptor()
						});
					}
				}
				else {
					configurationStore.saveDescriptors(new ServiceDescriptor[]{
						descriptorPersistenceEvent.getDescriptor()
					});
				}
			}
			descriptorPersistenceEvent.setHandled();
		}
		catch(Throwable e) {
			logger.log(Level.WARNING, messages[1], e);
			descriptorPersistenceEvent.setFailure(new FailureEvent(e));
		}
	}

	/**
	 * @throws NullPointerException if loadEvent is null
	 */
	@Override
	public synchronized void handle(ServiceLoadEvent loadEvent) {
		if(!supports(loadEvent.getDescriptor())) {
			return;
		}

		// Removes the event's descriptor from the domain's stored list and saves the rest;
		// List.remove drops only the first equal element, so stored [A, B, A] minus A leaves [B,
		// A]. When the store returns no list the descriptor file is deleted, and failures are
		// logged and passed to loadEvent.fail.
		try {
			Domain domain = loadEvent.getDomain();

			synchronized(domain) {
				ConfigurationStore configurationStore = openStore(domain, false);

				ServiceDescriptor[] descriptors = configurationStore.loadDescriptors();
				if(descriptors != null) {
					List descriptorsList = new ArrayList(Arrays.asList(descriptors));
					descriptorsList.remove(loadEvent.getDescriptor());

					configurationStore.saveDescriptors((ServiceDescriptor[])descriptorsList.toArray(new ServiceDescriptor[descriptorsList.size()]));
					if(instanceCount != 0) {
						configurationStore.getDescriptorFile().delete();
					}
				}
				else {
					configurationStore.getDescriptorFile().delete();
				}
			}
			loadEvent.setHandled();
		}
		catch(Throwable e) {
			logger.log(Level.WARNING, messages[4], e);
			loadEvent.fail(e);
		}
	}

	/**
	 * @throws NullPointerException if serviceDiscoveryEvent is null
	 */
	@Override
	public synchronized void handle(ServiceDiscoveryEvent serviceDiscoveryEvent) {
		// Not filtered by supports: each discovery event gets the descriptors stored for its
		// registry, a null list adds nothing, and a Throwable is set on the event without logging.
		int guard = instanceCount;

		try {
			ServiceDescriptor[] descriptors = openStore(serviceDiscoveryEvent.getRegistry(), false).loadDescriptors();
			if(descriptors != null) {
				for(int i = 0; i < descriptors.length; i++) {
					serviceDiscoveryEvent.addDescriptor(descriptors[i]);
					if(guard != 0) {
						break;
					}
				}
			}

		}
		catch(Throwable e) {
			serviceDiscoveryEvent.setFailure(e);
		}
	}

	/**
	 * Denies the request when a running PassiveServerService, configuring an empty wrapper,
	 * reports a descriptor equal to the requested one; the denial names that service and its
	 * owner.
	 */
	public synchronized void handle(ServiceLookupRequest requestEvent) {
		int guard = instanceCount;

		if(!supports(requestEvent.getDescriptor()))
			return;

		FtpServiceDescriptor descriptor = (FtpServiceDescriptor)requestEvent.getDescriptor();
		Service[] services = requestEvent.copyServicesOfClass(PassiveServerService.class).toArray(new Service[0]);
		for(int i = 0; i < services.length; i++) {
			PassiveServerService service = (PassiveServerService)services[i];

			FtpServiceWrapper wrapper = FtpServiceWrapper.createEmpty();
			service.configure(wrapper);
			if(descriptor.equals(wrapper.getDescriptor()))
				requestEvent.setDenied(new PermissionException(service + messages[5] + service.getOwner() + ""));
			if(guard != 0) {
				break;
			}
		}
	}

	/**
	 * Contributes the static default configuration object itself.
	 */
	public synchronized void handle(ConfigurationEvent3 configurationEvent) {
		configurationEvent.addConfiguration(defaultConfiguration);
	}

	/**
	 * @throws NullPointerException if configurationEvent is null
	 */
	public synchronized void handle(ConfigurationEvent2 configurationEvent) {
		// Resolved for the event's domain with defaultConfiguration as the fallback argument; null
		// cipher suites are replaced by the JVM defaults before the result is added to the event.
		FtpConfiguration ftpConfiguration = (FtpConfiguration)resolveConfiguration(configurationEvent.getDomain(), defaultConfiguration);
		if(ftpConfiguration.getCipherSuites() == null) {
			ftpConfiguration.setCipherSuites(cipherSuites);
		}

		configurationEvent.addConfiguration(ftpConfiguration);

	}

	/**
	 * Delegates to the inherited applyConfiguration with FtpConfiguration as the type to apply.
	 */
	public synchronized void handleConfigurationEvent(ConfigurationEvent configurationEvent) {
		applyConfiguration(configurationEvent, FtpConfiguration.class);
	}

	/**
	 * @throws NullPointerException if classSetEvent is null
	 */
	public synchronized void handleClassSetEvent(ClassSetEvent classSetEvent) {
		classSetEvent.addClass(PassiveServerService.class);
	}

	/**
	 * Dispatch verify port events
	 * @throws NullPointerException if event is null
	 */
	public synchronized void handleVerifyPortEvent(DescriptorPermissionRequest event) {
		// Only FTP descriptors are checked; if InetTools.verifyPort rejects the host and port, the
		// request is denied with a message naming both, and a passing check leaves the event
		// untouched.
		if(!supports(event.getDescriptor())) {
			return;
		}

		FtpServiceDescriptor ftpServiceDescriptor = ((FtpServiceDescriptor)event.getDescriptor());
		if(!InetTools.verifyPort(ftpServiceDescriptor.getHost(), ftpServiceDescriptor.getPort(), false)) {
			event.setDenied(new PermissionException(messages[3] + ftpServiceDescriptor.getHost() + "" + ftpServiceDescriptor.getPort() + messages[2]));
		}
	}

	/**
	 * Keeps the superclass bindings and adds the five event types this class handles beyond them.
	 */
	@Override
	protected void bindEvents() {
		super.bindEvents();
		context.bind(ConfigurationEvent3.class, this);
		context.bind(ConfigurationEvent2.class, this);
		context.bind(ConfigurationEvent.class, this);
		context.bind(ClassSetEvent.class, this);
		context.bind(DescriptorPermissionRequest.class, this);
	}

	/**
	 * Exact class match, so subclasses of FtpServiceDescriptor are ignored by every handler that
	 * calls this.
	 */
	@Override
	protected boolean supports(ServiceDescriptor descriptor) {
		return FtpServiceDescriptor.class.equals(descriptor.getClass());
	}

	/**
	 * Resolves the request's FtpConfiguration with defaultConfiguration as the fallback and fills
	 * null cipher suites with the JVM defaults before the wrapper is created from it.
	 */
	protected FtpConfiguration resolveConfiguration(ServiceRequestEvent requestEvent) {
		FtpConfiguration ftpConfiguration = (FtpConfiguration)super.resolveConfigurationFor(requestEvent, FtpConfiguration.class, defaultConfiguration);
		if(ftpConfiguration.getCipherSuites() == null) {
			ftpConfiguration.setCipherSuites(cipherSuites);
		}
		return ftpConfiguration;
	}

	private boolean isFtpService(Service service) {
		return PassiveServerService.class.equals(service.getClass());
	}

	private static char[] toXorChars(String value) {
		char[] chars = value.toCharArray();
		if(chars.length == 1) {
			chars[0] ^= 0x5b;
		}
		return chars;
	}

	private static String decodeString(char[] chars) {
		for(int i = 0; i < chars.length; i++) {
			int key;
			switch(i % 5) {
				case 0:
					key = 47;
					break;
				case 1:
					key = 105;
					break;
				case 2:
					key = 3;
					break;
				case 3:
					key = 6;
					break;
				default:
					key = 91;
					break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
