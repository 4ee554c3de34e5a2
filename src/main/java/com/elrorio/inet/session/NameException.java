/*
 * Exception carrying a name, whose message wraps that name between two cached parts built once at
 * class load by the two XOR helpers below.
 */
package com.elrorio.inet.session;

public class NameException extends MessagingException
{
	private String name;
	private static final String[] ERROR_PARTS;

	static
	{
		ERROR_PARTS = (new String[] { decodeString(decodeChars("")), decodeString(decodeChars("")) });
	}

	public NameException(String name)
	{
		// Part 1 goes before the name and part 0 after it, and a null name is concatenated as
		// "null".
		super(ERROR_PARTS[1] + name + ERROR_PARTS[0]);
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
  private static char[] decodeChars(String string)
  {
    char[] chars = string.toCharArray();
    if(chars.length == 1)
      chars[0] = ((char) (chars[0] ^ 0x4c));
    return chars;  }

  private static String decodeString(char[] chars)
  {
    // Because last aliases chars, the array is rewritten in place.
    char[] last = chars;
    for(int i = 0; i< last.length; i++)
    {
      int keyNum;
      // The key cycles every five characters, so index 7 gives 7 % 5 = 2 and key 92.
      switch(i % 5)
      {
        case 0: // '\0'
          keyNum = 88;
          break;
        case 1: // '\001'
          keyNum = 7;
          break;
        case 2: // '\002'
          keyNum = 92;
          break;
        case 3: // '\003'
          keyNum = 117;
          break;
        default:
          keyNum = 76;
          break;
      }
      last[i] = (char)(chars[i] ^ keyNum);
    }

    return (new String(last)).intern();
  }

}
