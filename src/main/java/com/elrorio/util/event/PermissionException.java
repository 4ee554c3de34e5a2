package com.elrorio.util.event;

/**
 * Thrown when a permission request was denied.
 */
public class PermissionException extends Exception {

    public PermissionException() {
    }

    public PermissionException(String message) {
        super(message);
    }

}
