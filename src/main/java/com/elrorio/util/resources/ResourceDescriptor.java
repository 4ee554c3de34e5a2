package com.elrorio.util.resources;

/**
 * Describes a resource that a {@link ResourcePool} keeps: equal descriptors share pooled resources.
 */
public interface ResourceDescriptor {

    String getName();

    /** @return how long (milliseconds) a resource may be used, or null for no limit */
    Long getTimeToLive();

}
