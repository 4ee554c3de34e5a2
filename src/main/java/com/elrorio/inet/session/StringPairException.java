/*
 * Exception holding a name/value pair. Its message is cached part 1, the name, part 0 and then the
 * value, with both parts built once at class load by the XOR helpers below.
 */
package com.elrorio.inet.session;

public class StringPairException extends MessagingException
{
	private String name;
	private String value;
	private static final String[] ERROR_PARTS;

	static
	{
		// Both parts are ready before any constructor runs, because the message is built in the
		// super call.
		ERROR_PARTS = (new String[] { decodeString(decodeChars("")), decodeString(decodeChars("")) });
	}

	public StringPairException(String name, String value)
	{
		super(ERROR_PARTS[1] + name + ERROR_PARTS[0] + value);
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}
  private static char[] decodeChars(String string)
  {
    char[] chars = string.toCharArray();
    // A one-character input is XORed twice at index 0: here with 0x73, then with key 42 in
    // decodeString.
    if(chars.length == 1)
      chars[0] = ((char) (chars[0] ^ 0x73));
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
          keyNum = 42;
          break;
        case 1: // '\001'
          keyNum = 57;
          break;
        case 2: // '\002'
          keyNum = 126;
          break;
        case 3: // '\003'
          keyNum = 80;
          break;
        default:
          keyNum = 115;
          break;
      }
      last[i] = (char)(chars[i] ^ keyNum);
    }

    return (new String(last)).intern();
  }

}
