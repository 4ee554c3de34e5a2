package com.elrorio.inet.mft.security;

/** Thrown for a password that breaks one of the domain's password rules. */
public class PasswordPolicyException extends Exception {
    public PasswordPolicyException(String message) {
        super(message);
    }
}
