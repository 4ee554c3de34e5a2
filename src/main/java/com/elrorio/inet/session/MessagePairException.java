package com.elrorio.inet.session;

import com.elrorio.util.Assert;

public class MessagePairException extends MessagingException
{
	/** Request object for this error. */
	private final ProtocolMessage request;
	/** Response object for this error. */
	private final ProtocolMessage response;
	/** Cached error message. */
	private static final String ERROR_MESSAGE;

	static
	{
		ERROR_MESSAGE = decodeString(decodeChars(""));
	}

	/**
	 * Constructs an exception with the given request and response
	 * objects instances causing the error.
	 *
	 * @param request  message, typically a request object.
	 * @param response message, typically a response object.
	 */
	public MessagePairException(ProtocolMessage request, ProtocolMessage response)
	{
		super(ERROR_MESSAGE);
		Assert.notNull(request);
		Assert.notNull(response);

		this.request = request;
		this.response = response;
	}

	/**
	 * Constructs an exception with the given message plus request and response
	 * objects that caused the error.
	 *
	 * @param message  longer error message.
	 * @param request  message, typically a request object.
	 * @param response message, typically a response object.
	 */
	public MessagePairException(String message, ProtocolMessage request, ProtocolMessage response)
	{
		super(message);
		Assert.notNull(request);
		Assert.notNull(response);

		this.request = request;
		this.response = response;
	}

	/**
	 * Returns the request object instance that caused the exception.
	 *
	 * @return request object that caused the exception.
	 */
	public ProtocolMessage getRequest()
	{
		return request;
	}

	/**
	 * Returns the response object instance that caused the exception.
	 *
	 * @return response object that caused the exception.
	 */
	public ProtocolMessage getResponse()
	{
		return response;
	}
  private static char[] decodeChars(String string)
  {
    char[] chars = string.toCharArray();
    if(chars.length == 1)
      chars[0] = ((char) (chars[0] ^ 0x1a));
    return chars;  }

  private static String decodeString(char[] chars)
  {
    char[] last = chars;
    for(int i = 0; i< last.length; i++)
    {
      int keyNum;
      switch(i % 5)
      {
        case 0: // '\0'
          keyNum = 94;
          break;
        case 1: // '\001'
          keyNum = 78;
          break;
        case 2: // '\002'
          keyNum = 112;
          break;
        case 3: // '\003'
          keyNum = 72;
          break;
        default:
          keyNum = 26;
          break;
      }
      last[i] = (char)(chars[i] ^ keyNum);
    }

    return (new String(last)).intern();
  }

}
