package com.elrorio.util.resources;

/**
 * Thrown by a {@link ResourceFactory} that can't create a resource.
 */
public class ResourceFactory$CreationException extends Exception {

    public ResourceFactory$CreationException(Throwable cause) {
        super(cause);
    }

}
