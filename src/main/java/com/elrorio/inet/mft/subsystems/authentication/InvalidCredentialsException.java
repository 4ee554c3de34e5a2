package com.elrorio.inet.mft.subsystems.authentication;

/**
 * Thrown when the login or password given does not match.
 */
public class InvalidCredentialsException extends AuthenticationException	{

	public InvalidCredentialsException() {
	}
}
