/*
 * Carries the authentication list and the partial-success flag, both taken from an
 * AuthenticationListMessage when the exception is created.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public class ErrorException
	extends ChainedIOException
{

	//~ Instance fields ////////////////////////////////////////////////////////

	private String[] authenticationList;
	private boolean partialSuccess;

	//~ Constructors ///////////////////////////////////////////////////////////

	public ErrorException(AuthenticationListMessage aMessage)
	{
		// A null message fails the Assert instead of leaving both fields unset.
		Assert.notNull(aMessage);
		authenticationList = aMessage.getAuthenticationList();
		partialSuccess = aMessage.partialSuccess();
	}

	//~ Methods ////////////////////////////////////////////////////////////////

	public String[] getAuthenticationList()
	{
		// Returns the stored array reference itself, not a copy.
		return authenticationList;
	}

	public boolean isPartialSuccess()
	{
		return partialSuccess;
	}
}
