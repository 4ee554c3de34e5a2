package com.elrorio.inet.mft.management.descriptors;

/**
 * Thrown when a password breaks the password policy.
 */
public class PasswordServiceDescriptor$BadPasswordException extends Exception {

    public PasswordServiceDescriptor$BadPasswordException(String message) {
        super(message);
    }
}
