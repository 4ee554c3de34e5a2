/*
 * Checked exception a ServiceFactory throws when it cannot create a service. The constructors
 * follow Exception's: message, cause, both or neither.
 */
package com.elrorio.inet.mft.subsystems;

public class ServiceFactory$CreationException extends Exception {

    public ServiceFactory$CreationException() {
    }

    public ServiceFactory$CreationException(String message) {
        super(message);
    }

    public ServiceFactory$CreationException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServiceFactory$CreationException(Throwable cause) {
        super(cause);
    }
}
