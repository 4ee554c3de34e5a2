/*
 * Connects the event context to custom authentication panels. The constructor registers the
 * handler for service events and typed named events. Each service event whose descriptor is a
 * custom authentication descriptor gets a CustomAuthenticationPanel built from that descriptor as
 * its response. Each typed event requesting AuthenticationServiceDescriptor gets an empty panel
 * added as a handler.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class AuthenticationServiceHandler implements ResourceEventHandler, AuthenticationEventHandler {

    private final EventContext context;

    /**
     * The context must be non-null. Binding happens here, so the handler receives both event kinds
     * as soon as it is constructed.
     */
    public AuthenticationServiceHandler(final EventContext context) {
        Assert.notNull(context);
        this.context = context;

        this.context.bind(ServiceEvent.class, this);
        this.context.bind(TypedNamedEvent.class, this);
    }


    /**
     * For any descriptor other than a custom authentication one, the event's response is left
     * untouched.
     */
    public void handle(final ServiceEvent serviceEvent) {
        final ServiceDescriptor descriptor = serviceEvent.getDescriptor();
        if (descriptor instanceof CustomAuthenticationServiceDescriptor)
            serviceEvent.setResponse(new CustomAuthenticationPanel(context, serviceEvent.getServiceName(), (CustomAuthenticationServiceDescriptor) descriptor));
       
    }

    /**
     * The type is compared with equals, so only the exact class AuthenticationServiceDescriptor
     * adds a panel. A subclass passed as the type adds nothing.
     */
    public void handle(TypedNamedEvent typedEvent) {
    	
        final Class type = typedEvent.getType();
        if (AuthenticationServiceDescriptor.class.equals(type))
            typedEvent.addHandler(new CustomAuthenticationPanel(context, typedEvent.getName()));
      
    }

}
