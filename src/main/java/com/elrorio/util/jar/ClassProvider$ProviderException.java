package com.elrorio.util.jar;

/**
 * Thrown by a {@link ClassProvider} that fails.
 */
public class ClassProvider$ProviderException extends Exception {

    public ClassProvider$ProviderException(Throwable cause) {
        super(cause);
    }

}
