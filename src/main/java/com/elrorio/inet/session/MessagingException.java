package com.elrorio.inet.session;

import java.io.IOException;

/**
 * Base exception type for all session-layer exceptions.
 */
public class MessagingException extends IOException
{
	/** Underlying exception, if any. */
	protected Exception cause;

	public MessagingException(String message)
	{
		super(message);
	}

	public MessagingException(String message, Exception cause)
	{
		super(message);
		this.cause = cause;
	}

	public Exception getException()
	{
		return cause;
	}
}
