/*
 * Checked exception for failed authentication, with constructors taking a message, a cause, both
 * or neither.
 */
package com.elrorio.inet.mft.subsystems.authentication;

public class AuthenticationException extends Exception	{

    public AuthenticationException() {

    }

    public AuthenticationException(String message) {
    super(message);
    }

    public AuthenticationException(String message, Throwable cause) {
    super(message, cause);
    }

    public AuthenticationException(Throwable cause) {
    super(cause);
    }
}
