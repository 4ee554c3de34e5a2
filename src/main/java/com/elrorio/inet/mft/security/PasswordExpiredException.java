package com.elrorio.inet.mft.security;

/** Thrown for a password older than the domain allows. */
public class PasswordExpiredException extends Exception {
    public PasswordExpiredException(String message) {
        super(message);
    }
}
