/*
 * Turns account-authorization descriptors into login-lockout monitors and back again through the
 * event context. A request is checked for permission, then answered with a LoginLockoutMonitor or
 * a failure response. A descriptor event is answered from a monitor's current limits. Lookups of
 * either class are denied. The handlers are synchronized, so they never overlap on one instance.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.AccountAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.LoginLockoutMonitor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class AccountAuthorizationService extends AbstractServiceFactory implements ServiceRegistrationHandler {

	private static final String failureMessage = unscramble(toScrambledChars(""));


	public AccountAuthorizationService(EventContext context, String name, DataFileFactory fileFactory) {
		super(context, name, fileFactory);

		bindEvents();
	}


	public synchronized void handle(ServiceRequestEvent event) {
		// supports matches the exact class, so other descriptors, subclasses included, are left to
		// other handlers.
		if (!supports(event.getDescriptor())) {
			return;
		}

		try {
			requestPermission(event, LoginLockoutMonitor.class);

			AccountAuthorizationServiceDescriptor descriptor = (AccountAuthorizationServiceDescriptor) event.getDescriptor();
			event.setService(new LoginLockoutMonitor(event.getOwner(), descriptor.getMaxAttempts(), descriptor.getMaxTimeout(),
					descriptor.getRestoringTimeout()));
		} catch (PermissionException e) {
			// A permission refusal is answered as access denied; any other throwable is logged and
			// returned as an error response, never thrown.
			event.setFailure(new AccessDeniedResponse());
		} catch (Throwable e) {
			logger.log(Level.WARNING, failureMessage, e);
			event.setFailure(new ErrorResponse(e));
		}
	}

	public synchronized void handle(ServiceDescriptorEvent2 event) {
		if (!isAccountAuthorizationService(event.getService())) {
			return;
		}

		LoginLockoutMonitor monitor = (LoginLockoutMonitor) event.getService();
		// Reads the limits in the same positions the request handler passes them: attempts first,
		// then the two time limits.
		event.setDescriptor(new AccountAuthorizationServiceDescriptor(monitor.getMaxAttempts(),
				monitor.getFailureWindow(),
				monitor.getLockDuration()));
	}

	public synchronized void handle(ServiceLookupRequest request) {
		denyPermission(request, AccountAuthorizationServiceDescriptor.class, LoginLockoutMonitor.class);
	}

	public synchronized void register(ClassRegistrationEvent event) {
		event.addClass(LoginLockoutMonitor.class);
	}

	@Override
	protected void bindEvents() {
		// Keeps the base bindings and adds ClassRegistrationEvent, which is delivered to register.
		super.bindEvents();

		context.bind(ClassRegistrationEvent.class, this);
	}

	@Override
	protected boolean supports(ServiceDescriptor descriptor) {
		return AccountAuthorizationServiceDescriptor.class.equals(descriptor.getClass());
	}

	private boolean isAccountAuthorizationService(Service service) {
		return LoginLockoutMonitor.class.equals(service.getClass());
	}

	private static char[] toScrambledChars(String value) {
		char[] array = value.toCharArray();
		// Changes the character only for one-character input; any other input passes through
		// unchanged.
		if(array.length == 1) {
			array[0] ^= 0x51;
		}
		return array;
	}

	// XORs each character with a repeating five-value key
	private static String unscramble(char[] src) {
		// Works in place on the given array and returns the interned result.
		int count;
		char[] dst = src;
		int length = dst.length;
		for (int i = 0; length > i; i++) {
			switch (i % 5) {
				case 0:
					count = 52;
					break;
				case 1:
					count = 108;
					break;
				case 2:
					count = 37;
					break;
				case 3:
					count = 117;
					break;
				default:
					count = 81;
			}
			dst[i] ^= count;
		}

		return new String(dst).intern();
	}

}
