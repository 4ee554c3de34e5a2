/*
 * Creates, describes and restarts QuotaEnforcer services for MaxUploadsServiceDescriptor
 * configurations. The constructor binds the handler to the context's events. A ServiceRequestEvent
 * with a matching descriptor is checked for permission and turned into a QuotaEnforcer, and a
 * ServiceDescriptorEvent2 turns an existing QuotaEnforcer back into a descriptor.
 * ServiceLookupRequest goes to denyPermission. A ServiceStateEvent binds this handler to
 * DomainStoppedEvent on the event's payload, and a later DomainStoppedEvent starts a QuotaEnforcer
 * for that domain. Every handler method is synchronized on the instance.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.DomainStoppedHandler;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.QuotaEnforcer;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class MaxUploadsServiceHandler extends AbstractServiceFactory implements
        ServiceRegistrationHandler, DomainEventHandler, DomainStoppedHandler {

    //
    // constants
    //

    private static final String[] logMessages = {
decodeString(toXorChars("")), 

		decodeString(toXorChars(""))
	};

    //
    // ctor
    //

    public MaxUploadsServiceHandler(EventContext context, String serviceLogFormat,
                                    DataFileFactory formatFactory) {
        super(context, serviceLogFormat, formatFactory);
        // Binding in the constructor means the handler receives events as soon as it exists,
        // through the overridden bindEvents below.
        bindEvents();
    }

    //
    // business methods
    //

    public synchronized void handle(ServiceRequestEvent event) {
        // supports compares exact classes, so any other descriptor, including a subclass of
        // MaxUploadsServiceDescriptor, is left for other handlers.
        if (!supports(event.getDescriptor())) return;
        try {
            // A refusal throws PermissionException, which skips creation and is answered with an
            // AccessDeniedResponse.
            requestPermission(event, QuotaEnforcer.class);
            MaxUploadsServiceDescriptor descriptor
                    = (MaxUploadsServiceDescriptor)event.getDescriptor();
            // The enforcer starts from the descriptor's quota value, reset period, bytes already
            // transferred and next reset time, so it resumes the stored counters.
            event.setService(new QuotaEnforcer(event.getOwner(),
                                               descriptor.getValue(),
                                               descriptor.getResetPeriod(),
                                               descriptor.getTransferredBytes(),
                                               descriptor.getNextResetTime()));
        } catch (PermissionException e) {
            event.setFailure(new AccessDeniedResponse());
        } catch (Throwable e) {
            logger.log(Level.WARNING, logMessages[1], e);
            event.setFailure(new ErrorResponse(e));
        }
    }

    public synchronized void handle(ServiceDescriptorEvent2 event) {
        // Only services whose class is exactly QuotaEnforcer are described here.
        if (!isMaxUploadsService(event.getService())) return;
        QuotaEnforcer service = (QuotaEnforcer)event.getService();
        // Reverse of handle(ServiceRequestEvent): the same four values are copied from the running
        // enforcer into a new descriptor, so a save followed by a re-create keeps them.
        event.setDescriptor(new MaxUploadsServiceDescriptor(service.getQuotaValue(),
                                                            service.getResetPeriod(),
                                                            service.getTransferredBytes(),
                                                            service.getNextResetTime()));
    }

    public synchronized void handle(ServiceLookupRequest event) {
        // Every lookup that reaches this handler is passed to the base class's denyPermission with
        // this descriptor and service class pair. There is no supports check.
        denyPermission(event,
          MaxUploadsServiceDescriptor.class,
          QuotaEnforcer.class);
    }

    public synchronized void register(ClassRegistrationEvent event) {
        // Adds QuotaEnforcer to the classes gathered by the registration event.
        event.addClass(QuotaEnforcer.class);
    }

    public synchronized void handle(ServiceStateEvent event) {
        // The DomainStoppedEvent binding is made on each ServiceStateEvent's payload rather than
        // on this handler's own context.
        event.getPayload().bind(DomainStoppedEvent.class, this);
    }

    public synchronized void handle(DomainStoppedEvent event) {
        try {
            // Exceptions are logged and not rethrown to whoever dispatched the stop event.
            startService(event.getDomain(), QuotaEnforcer.class);
        } catch (Exception e) {
            logger.log(Level.WARNING, logMessages[0], e);
        }
    }

    //
    // superclass methods
    //

    @Override
    protected void bindEvents() {
        // super.bindEvents keeps the base factory's bindings. The two added here feed register and
        // handle(ServiceStateEvent).
        super.bindEvents();
        context.bind(ClassRegistrationEvent.class, this);
        context.bind(ServiceStateEvent.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Uses exact class equality, not instanceof.
        return MaxUploadsServiceDescriptor.class.equals(descriptor.getClass());
    }

    //
    // implementation methods
    //

    private boolean isMaxUploadsService(Service service) {
        return QuotaEnforcer.class.equals(service.getClass());
    }

    // decodes the obfuscated string constants
    private static char[] toXorChars(String s) {
        // Only an input of exactly one character gets an extra XOR with a fixed key. Longer inputs
        // come back as a new char array that decodeString changes in place.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x59;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // Each character is XORed with one of five keys, picked by its index modulo 5.
            chars[i] = (char) (chars[i]  ^ ((char)((i%5)>0? (i%5)>1?(i%5)>2?(i%5)>3? 89: 40:48:114:48)));
        }
        // intern returns the canonical pooled instance of the result.
        return new String(chars).intern();
    }
}
