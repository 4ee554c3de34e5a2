/*
 * Exception holding a text value. Its message is a cached prefix followed by the text, and the
 * prefix is built once at class load by the two XOR helpers.
 */
package com.elrorio.inet.session;

public class TextException extends MessagingException
{
	private String text;
	private static final String ERROR_PREFIX;

	static
	{
		ERROR_PREFIX = decodeString(decodeChars(""));
	}

	public TextException(String text)
	{
		// A null text gives the prefix followed by "null" through string concatenation.
		super(ERROR_PREFIX + text);
		this.text = text;
	}

	public String getText()
	{
		return text;
	}
  private static char[] decodeChars(String string)
  {
    char[] chars = string.toCharArray();
    if(chars.length == 1)
      chars[0] = ((char) (chars[0] ^ 0x69));
    return chars;  }

  private static String decodeString(char[] chars)
  {
    char[] last = chars;
    for(int i = 0; i< last.length; i++)
    {
      int keyNum;
      // Index i uses key slot i % 5, so index 9 takes the default key 105.
      switch(i % 5)
      {
        case 0: // '\0'
          keyNum = 119;
          break;
        case 1: // '\001'
          keyNum = 87;
          break;
        case 2: // '\002'
          keyNum = 2;
          break;
        case 3: // '\003'
          keyNum = 29;
          break;
        default:
          keyNum = 105;
          break;
      }
      last[i] = (char)(chars[i] ^ keyNum);
    }

    return (new String(last)).intern();
  }

}
