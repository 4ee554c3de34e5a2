package com.elrorio.inet.mft.authentication;

/**
 * A custom sign-in check, loaded by class name by the custom authentication service.
 */
public interface Authentication {
    boolean perform(String login, String password);
}
