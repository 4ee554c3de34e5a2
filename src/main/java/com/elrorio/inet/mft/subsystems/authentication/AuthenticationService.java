/*
 * Declares one check, authenticate, which reports rejected or failed credentials by throwing
 * AuthenticationException.
 */
package com.elrorio.inet.mft.subsystems.authentication;

public interface AuthenticationService	{

	void authenticate(Credentials credentials) throws AuthenticationException;
}
