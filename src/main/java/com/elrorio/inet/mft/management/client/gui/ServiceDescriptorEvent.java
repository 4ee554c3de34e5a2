package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Asks the panel factories for the {@link ServiceInfo} that describes a service in the tables. */
public class ServiceDescriptorEvent extends AbstractEvent {

    public static boolean enabled;

    private final ServiceDescriptor descriptor;
    private ServiceInfo serviceInfo;

    public ServiceDescriptorEvent(EventContext context, ServiceDescriptor descriptor) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public ServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    public void setResponse(ServiceInfo serviceInfo) {
        Assert.notNull(serviceInfo);
        this.serviceInfo = serviceInfo;
        setHandled();
    }

    public ServiceDescriptorEvent fire() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ReportEventHandler) handler).onReportEvent(this);
    }
}
