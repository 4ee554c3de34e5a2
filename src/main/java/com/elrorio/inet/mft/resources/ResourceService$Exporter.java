package com.elrorio.inet.mft.resources;

import com.elrorio.util.resources.ResourceDescriptor;

/** Takes the resources of a resource service. */
public interface ResourceService$Exporter {
    void setDescriptors(ResourceDescriptor[] descriptors);
}
