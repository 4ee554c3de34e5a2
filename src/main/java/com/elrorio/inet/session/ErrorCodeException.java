package com.elrorio.inet.session;

public class ErrorCodeException extends MessagingException
{
	/** Error code. */
	private final int errorCode;
	/** Error subcode. */
	private final int errorSubcode;

	/** Error message builder parts; strings cached here. */
	private static final String[] ERROR_PARTS;
	static
	{
		ERROR_PARTS = (new String[] { decodeString(decodeChars("")), decodeString(decodeChars("")) });
	}


	/**
	 * Constructs an exception with the given code/subcode.
	 *
	 * <p>An error message is formed from the given code and subcode.
	 *
	 * @param errorCode    error code.
	 * @param errorSubcode error subcode.
	 */
	public ErrorCodeException(int errorCode, int errorSubcode)
	{
		super(ERROR_PARTS[1] + errorCode + ERROR_PARTS[0] + errorSubcode);
		this.errorCode = errorCode;
		this.errorSubcode = errorSubcode;
	}

	/**
	 * Constructs an exception with the given message, code, and subcode.
	 *
	 * @param message      message to display to user.
	 * @param errorCode    error code.
	 * @param errorSubcode error subcode.
	 */
	public ErrorCodeException(String message, int errorCode, int errorSubcode)
	{
		super(message);
		this.errorCode = errorCode;
		this.errorSubcode = errorSubcode;
	}

	/**
	 * Returns the error code.
	 */
	public int getErrorCode()
	{
		return errorCode;
	}

	/**
	 * Returns the error subcode.
	 */
	public int getErrorSubcode()
	{
		return errorSubcode;
	}
  private static char[] decodeChars(String string)
  {
    char[] chars = string.toCharArray();
    if(chars.length == 1)
      chars[0] = ((char) (chars[0] ^ 0x76));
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
          keyNum = 0x73;
          break;
        case 1: // '\001'
          keyNum = 0x6b;
          break;
        case 2: // '\002'
          keyNum = 76;
          break;
        case 3: // '\003'
          keyNum = 19;
          break;
        default:
          keyNum = 0x76;
          break;
      }
      last[i] = (char)(chars[i] ^ keyNum);
    }

    return (new String(last)).intern();
  }

}
