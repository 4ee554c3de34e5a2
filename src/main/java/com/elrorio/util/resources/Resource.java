package com.elrorio.util.resources;

/**
 * A resource allocated from a {@link ResourcePool}.
 */
public interface Resource {

    ResourceDescriptor getDescriptor();

    void close();

    boolean isClosed();

    /** @return whether the resource is too old to be used again */
    boolean isExpired();

}
