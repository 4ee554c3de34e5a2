package com.elrorio.inet.mft.resources;

import com.elrorio.util.resources.ResourceDescriptor;

/** Gives a new resource service its resources. */
public interface ResourceService$Importer {
    ResourceDescriptor[] getDescriptors();
}
