package com.elrorio.inet.mft.security;

/** Thrown for a new password that repeats one of the account's last passwords. */
public class PasswordHistoryException extends Exception {
    public PasswordHistoryException(String message) {
        super(message);
    }
}
