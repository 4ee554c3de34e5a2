/*
 * Describes a component that holds and edits a ServiceDescriptor, can be verified, says whether it
 * accepts a given descriptor, and can be destroyed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.gui.tools.Verifiable;

public interface ServiceDescriptorHolder extends Verifiable {

    public boolean accepts(ServiceDescriptor serviceDescriptor);

    public ServiceDescriptor getServiceDescriptor();

    public void setServiceDescriptor(ServiceDescriptor serviceDescriptor);

    public void destroy();
}
