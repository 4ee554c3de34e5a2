/*
 * Wraps a CompositeServiceDescriptorPanel as the body of a ContextPanel2 and forwards the
 * ServiceDescriptorHolder calls to it. Before that, the constructor puts the composite's caption
 * and key into the header as a content label. Each forwarding method casts body back to the
 * composite type.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

/**
 * <code>ServicePanel</code> is a specialized container for storing
 * composite service-type subpanels.
 *
 * @see ServiceDescriptor
 */
public class ServicePanel
    extends ContextPanel2
    implements ServiceDescriptorHolder {

    public ServicePanel(EventContext aContext, String caption, String help,
        String key, ServiceDescriptorHolder[] holders, boolean acceptsNull) {

        super(aContext, new CompositeServiceDescriptorPanel(caption, help, key,
            holders, acceptsNull));
        CompositeServiceDescriptorPanel panel;
        // The cast assumes body holds the composite panel passed to the superclass constructor.
        panel = (CompositeServiceDescriptorPanel) body;
        String cap = panel.toString();
        String k = panel.getKey();
        header.addContentLabel(cap, k);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return ((CompositeServiceDescriptorPanel) body).accepts(descriptor);
    }

    public ServiceDescriptor getServiceDescriptor() {
        return ((CompositeServiceDescriptorPanel) body).
            getServiceDescriptor();
    }

    public void setServiceDescriptor(ServiceDescriptor descriptor) {
        ((CompositeServiceDescriptorPanel) body).setServiceDescriptor(
            descriptor);
    }

    /**
     * Nothing is released here, and the call is not passed on to the composite body.
     */
    public void destroy() {
    }

    public boolean isCorrect() {
        return ((CompositeServiceDescriptorPanel) body).isCorrect();
    }

    public String toString() {
        return body.toString();
    }
}
