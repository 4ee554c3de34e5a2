/*
 * Service factory for AccountStore services built from FileStoreServiceDescriptor objects. A
 * service request rewrites the descriptor's directory with a path filter keyed by the owning
 * domain's name, checks permission and attaches a new AccountStore. The reverse event turns a
 * running AccountStore back into a descriptor, and a lookup request is denied when an existing
 * AccountStore yields an equal descriptor. All handlers synchronize on this instance, so its
 * events are processed one at a time.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.PathRegexpFilter;
import com.elrorio.inet.mft.datastore.AccountStore;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

/**
 * Provides an access to one or more <code>AccountStore</code>s.
 *
 * @see com.elrorio.inet.mft.management.descriptors.ServiceDescriptor
 * @see ServiceRequestEvent
 * @see Service
 * @see AccountStore
 */
public class FileStoreServiceHandler
	extends AbstractServiceFactory implements RequestEventHandler {

	private static final String[] messages = {
		decodeString(toXorChars("")),
		decodeString(toXorChars(""))
	};

	/**
	 * bindEvents is called after super(...) so the inherited context it binds on is already in
	 * place.
	 */
	public FileStoreServiceHandler(EventContext context, String path, DataFileFactory factory) {
		super(context, path, factory);
		bindEvents();
	}

	/**
	 * Only exact FileStoreServiceDescriptor instances are handled; a PermissionException becomes
	 * an AccessDeniedResponse, and any other Throwable is logged at WARNING and returned as an
	 * ErrorResponse, so failures are reported on the event rather than thrown.
	 */
	public synchronized void handle(ServiceRequestEvent requestEvent) {
		if(!supports(requestEvent.getDescriptor()))
			return;

		try {
			FileStoreServiceDescriptor descriptor = (FileStoreServiceDescriptor)requestEvent.getDescriptor();
			// The directory is rewritten before the service is created, so the AccountStore is
			// built from the filtered path.
			descriptor.setDirectory(new PathRegexpFilter(requestEvent.getOwner().getName(), "").apply(descriptor.getDirectory()));

			requestPermission(requestEvent, AccountStore.class);

			requestEvent.setService(new AccountStore(requestEvent.getOwner(), descriptor));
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
	 * Reverse of handle(ServiceRequestEvent): for a service whose class is exactly AccountStore, a
	 * fresh descriptor is filled by applyDirectory and set on the event.
	 */
	public synchronized void handle(ServiceDescriptorEvent2 descriptorEvent) {
		if(!isDatastoreService(descriptorEvent.getService()))
			return;

		AccountStore service = (AccountStore)descriptorEvent.getService();
		FileStoreServiceDescriptor descriptor = new FileStoreServiceDescriptor();
		service.applyDirectory(descriptor);

		descriptorEvent.setDescriptor(descriptor);
	}

	/**
	 * Compares the requested descriptor with one rebuilt from each AccountStore in the event; an
	 * equal one marks the request denied, naming the conflicting service and its owner.
	 */
	public synchronized void handle(ServiceLookupRequest requestEvent) {
		int guard = AbstractServiceFactory.instanceCount;
		if(!supports(requestEvent.getDescriptor()))
			return;

		FileStoreServiceDescriptor descriptor = (FileStoreServiceDescriptor)requestEvent.getDescriptor();
		Service[] services = requestEvent.copyServicesOfClass(AccountStore.class).toArray(new Service[0]);
		for(int i = 0; i < services.length; i++) {
			AccountStore service = (AccountStore)services[i];

			FileStoreServiceDescriptor other = new FileStoreServiceDescriptor();
			service.applyDirectory(other);

			if(descriptor.equals(other))
				requestEvent.setDenied(new PermissionException(service + messages[1] + service.getOwner() + ""));
			if(guard != 0)
				break;
		}
	}

	/**
	 * Registers AccountStore as the class this factory contributes to a ResourceDescriptorSource.
	 */
	public synchronized void handleRequest(ResourceDescriptorSource descriptors) {
		descriptors.addClass(AccountStore.class);
	}

	/**
	 * Keeps the superclass bindings and adds ResourceDescriptorSource, which reaches
	 * handleRequest.
	 */
	@Override
	protected void bindEvents() {
		super.bindEvents();
		context.bind(ResourceDescriptorSource.class, this);
	}

	/**
	 * Exact class match, so subclasses of FileStoreServiceDescriptor are ignored by the request
	 * and lookup handlers.
	 */
	@Override
	protected boolean supports(ServiceDescriptor descriptor) {
		return FileStoreServiceDescriptor.class.equals(descriptor.getClass());
	}

	private boolean isDatastoreService(Service service) {
		return AccountStore.class.equals(service.getClass());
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
					key = 78;
					break;
				case 1:
					key = 52;
					break;
				case 2:
					key = 126;
					break;
				case 3:
					key = 118;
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
