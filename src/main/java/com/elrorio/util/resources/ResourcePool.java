package com.elrorio.util.resources;

/**
 * Hands out resources and takes them back to use them again.
 */
public interface ResourcePool {

    /** @return a pooled resource of the descriptor, or a new one */
    Resource allocate(ResourceDescriptor descriptor) throws ResourcePool$AllocationException;

    /** Gives a resource back: it is kept for reuse or closed. */
    void release(Resource resource);

}
