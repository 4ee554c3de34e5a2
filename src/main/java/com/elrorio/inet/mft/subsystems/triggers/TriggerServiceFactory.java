/*
 * Creates and describes trigger services for the management server. One static
 * ExpressionContextFactory, which combines property lookup for six simple types with dynamic
 * attribute lookup, is shared by every service. Each factory instance builds its own value factory
 * for the same six types and its own cached thread pool. A ServiceRequestEvent with an
 * EventServiceDescriptor gets a started TriggerService or a failure response, and a
 * ServiceDescriptorEvent2 for a TriggerService gets a descriptor rebuilt from its triggers. All
 * handlers are synchronized on the factory, so these events are served one at a time.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.AbstractServiceFactory;
import com.elrorio.inet.mft.management.server.AccessDeniedResponse;
import com.elrorio.inet.mft.management.server.ErrorResponse;
import com.elrorio.inet.mft.management.server.ManagementEventHandler;
import com.elrorio.inet.mft.management.server.HandlerClassesEvent;
import com.elrorio.inet.mft.management.server.ServiceDescriptorEvent2;
import com.elrorio.inet.mft.management.server.ServiceLookupRequest;
import com.elrorio.inet.mft.management.server.ServiceRequestEvent;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

public class TriggerServiceFactory extends AbstractServiceFactory implements ManagementEventHandler
{
    private static final ExpressionContextFactory EXPRESSION_CONTEXT_FACTORY;
    private final ValueFactory VALUE_FACTORY;
    private final ExecutorService executorService;

    private static final String logMessage;

    static {
        logMessage = xorDecode(stringToChars(""));
        // Properties of type String, long, int, short, byte or boolean become variables first,
        // then the attributes read through the two reflected methods.
        EXPRESSION_CONTEXT_FACTORY =
                new ExpressionContextFactory$CompoundFactory(new PropertyContextFactory(
                        String.class, long.class, int.class, short.class, byte.class,
                        boolean.class), new DynamicAttributeContextFactory(xorDecode(stringToChars("")),
                        xorDecode(stringToChars(""))));
    }

    public TriggerServiceFactory(EventContext context, String descriptorFile, DataFileFactory serializer) {
        super(context, descriptorFile, serializer);
        // The class array and the creator array line up by position, so both must keep the same
        // length and order. Only the primitive types plus String are registered, so a boxed type
        // such as Integer.class is rejected by create.
        VALUE_FACTORY = new CreatorsValueFactory(CollectionTools.map(new Class[] {
                Boolean.TYPE, Byte.TYPE, Short.TYPE, Integer.TYPE, Long.TYPE,
                String.class}, CollectionTools.array(new CreatorsValueFactory$Creator[] {
                new CreatorsValueFactory$BooleanCreator(), new CreatorsValueFactory$ByteCreator(),
                new CreatorsValueFactory$ShortCreator(), new CreatorsValueFactory$IntegerCreator(),
                new CreatorsValueFactory$LongCreator(), new CreatorsValueFactory$StringCreator() })));
        // Threads are created on demand and are shared by every service this factory starts.
        executorService = Executors.newCachedThreadPool();
        // Called last, so the events are bound only after the value factory and the pool exist.
        bindEvents();
    }

    public synchronized void handle(ServiceRequestEvent event) {
        // Requests for other descriptor types are left untouched for other handlers.
        if (!supports(event.getDescriptor())) {
            return;
        }

        try {
            // Throws PermissionException when the owner may not use TriggerService; that exception
            // becomes an AccessDeniedResponse below.
            requestPermission(event, TriggerService.class);

            EventServiceDescriptor descriptor = ((EventServiceDescriptor) event.getDescriptor());

            TriggerService service = new TriggerService(event.getOwner(),
                    EXPRESSION_CONTEXT_FACTORY, VALUE_FACTORY, executorService,
                    descriptor.getTriggers());
            // The service is started before it is attached, so a failure in start yields an
            // ErrorResponse and no service is set.
            service.start(event.getOwner());
            event.setService(service);
        } catch (PermissionException e) {
            event.setFailure(new AccessDeniedResponse());
        } catch (Throwable e) {
            // Every other Throwable, errors included, is logged at WARNING and returned as an
            // ErrorResponse.
            logger.log(Level.WARNING, logMessage, e);
            event.setFailure(new ErrorResponse(e));
        }
    }

    public synchronized void handle(ServiceDescriptorEvent2 event) {
        // The service's exact class is compared, so a subclass of TriggerService is not handled
        // here.
        if (!supports(event.getService())) {
            return;
        }

        TriggerService service = ((TriggerService) event.getService());
        event.setDescriptor(new EventServiceDescriptor(service.getTriggers()));
    }

    public synchronized void handle(ServiceLookupRequest request)
    {
        denyPermission(request, EventServiceDescriptor.class, TriggerService.class);
    }

    public synchronized void handle(HandlerClassesEvent request)
    {
        // Adds TriggerService to the handler classes collected by this event.
        request.addClass(TriggerService.class);
    }

    @Override
    protected void bindEvents()
    {
        super.bindEvents();
        // Adds the HandlerClassesEvent binding on top of the bindings made by the parent class.
        context.bind(HandlerClassesEvent.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor)
    {
        // Exact class equality: a subclass of EventServiceDescriptor is not supported.
        return EventServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean supports(Service service) {
        return TriggerService.class.equals(service.getClass());
    }

    /**
     * Only a one-character input is changed, by XOR with 124; longer input passes through
     * unchanged.
     */
    private static char[] stringToChars(String string) {
        char[] c = string.toCharArray();
        if (c.length == 1) {
            c[0] ^= 124;
        }
        return c;
    }

    /**
     * XORs each char in place with a key picked by index modulo 5 (121, 127, 122, 72, 124); the
     * result is interned.
     */
    private static String xorDecode(char[] string) {
        int value;
        char[] input = string;
        int length = string.length;
        char[] chars = input;
        for (int i = 0; i < length; ++i) {
            char c = chars[i];
            switch (i % 5) {
                case 0: {
                    value = 121;
                    break;
                }
                case 1: {
                    value = 127;
                    break;
                }
                case 2: {
                    value = 122;
                    break;
                }
                case 3: {
                    value = 72;
                    break;
                }
                default: {
                    value = 124;
                }
            }
            chars[i] = (char) (c ^ value);
        }
        return new String(chars).intern();
    }
}
