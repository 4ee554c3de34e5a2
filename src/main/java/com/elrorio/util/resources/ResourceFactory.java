package com.elrorio.util.resources;

/**
 * Creates the resources of a {@link ResourcePool}.
 */
public interface ResourceFactory {

    Resource create(ResourceDescriptor descriptor) throws ResourceFactory$CreationException;

}
