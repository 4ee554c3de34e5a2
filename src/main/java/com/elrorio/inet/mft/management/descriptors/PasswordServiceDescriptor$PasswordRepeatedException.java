package com.elrorio.inet.mft.management.descriptors;

/**
 * Thrown when a password repeats one the account had before.
 */
public class PasswordServiceDescriptor$PasswordRepeatedException extends Exception {
}
