/*
 * Callbacks that a NoneServiceView forwards to its presenter: onInit decides whether the view
 * applies to a descriptor, and onSubmit performs the action and returns the resulting descriptor.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.none;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

public interface NoneServiceView$Listener {
    boolean onInit(NoneServiceView view, ServiceDescriptor descriptor);

    ServiceDescriptor onSubmit(NoneServiceView view, EventContext eventContext, String name, ServiceDescriptor descriptor) throws Exception;
}
