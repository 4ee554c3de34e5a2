/*
 * Converts a service descriptor between its stored form and the form used at run time, one method
 * per direction.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

public interface ServiceDescriptorConverter {

	public ServiceDescriptor prepareForUse(ServiceDescriptor descriptor);
	public ServiceDescriptor prepareForStorage(ServiceDescriptor descriptor);

}
