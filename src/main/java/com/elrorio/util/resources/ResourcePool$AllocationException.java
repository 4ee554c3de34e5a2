package com.elrorio.util.resources;

/**
 * Thrown by a {@link ResourcePool} that can't hand out a resource.
 */
public class ResourcePool$AllocationException extends Exception {

    public ResourcePool$AllocationException(String message) {
        super(message);
    }

    public ResourcePool$AllocationException(Throwable cause) {
        super(cause);
    }

}
