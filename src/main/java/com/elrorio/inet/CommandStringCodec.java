/*
 * Encodes and decodes a command carrying a single argument. write emits the command name and then
 * the ValueCommand2 argument through TokenIo. read takes a name token, compares it with getName
 * without regard to case, and builds a ValueCommand2 from the next token. The name, the keyword
 * and the token separator come from one static table, which is filled once at class load by
 * passing each constant through toXorChars and then decode.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.CommandCodec;
import com.elrorio.inet.ftp.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class CommandStringCodec implements CommandCodec
{
  /**
   * Holds the token separator at index 0, the command name at 1 and the keyword at 2, all set by
   * the static block.
   */
  private static final String[] strings;
  
  public String getName()
  {
    return strings[2];
  }
  
  public Class getCommandClass()
  {
    return ValueCommand2.class;
  }
  
  public String getKeyword()
  {
    return strings[1];
  }
  
  public boolean isMultiline()
  {
    return false;
  }
  
  public void write(Command command, OutputStream out)
    throws IOException
  {
    // A command of any other class makes this cast throw ClassCastException.
    ValueCommand2 argumentCommand = (ValueCommand2)command;
    TokenIo.writeToken(getName(), strings[0], false, false, out);
    // Only this last token passes true as the final flag; the name token before it passes false.
    TokenIo.writeToken(argumentCommand.getValue(), strings[0], false, true, out);
  }
  
  public Command read(ClientSessionContext session, InputStream in)
    throws IOException
  {
    String keyword = TokenIo.readToken(in, false, strings[0]);
    // A different leading token yields null instead of an exception, and that token has already
    // been read from the stream.
    if (!keyword.equalsIgnoreCase(getName())) {
      return null;
    }
    String argument = TokenIo.readToken(in, true, strings[0]);
    return new ValueCommand2(session, argument);
  }
  
  // Masks the character of a one-character constant.
  private static char[] toXorChars(String text)
  {
    char[] chars = text.toCharArray();
    // Strings of any other length, including the empty one, come back as their plain char array,
    // so only decode changes them.
    if (chars.length == 1) {
      chars[0] = ((char)(chars[0] ^ 0x48));
    }
    return chars;
  }
  
  // Reverses the XOR masking applied to string constants.
  private static String decode(char[] chars)
  {
    for (int k = 0; k < chars.length; k++)
    {
      int key;
      // The key cycles with period 5, e.g. position 7 uses 7 % 5 = 2 and so key 38.
      switch (k % 5)
      {
      case 0: 
        key = 40;
        break;
      case 1: 
        key = 89;
        break;
      case 2: 
        key = 38;
        break;
      case 3: 
        key = 11;
        break;
      default: 
        key = 72;
      }
      chars[k] = ((char)(chars[k] ^ key));
    }
    // Interning lets equal decoded constants share one String instance.
    return new String(chars).intern();
  }
  
  static
  {
    // Runs once at class initialisation, so every instance reads the same table.
    String[] values = new String[3];
    values[0] = decode(toXorChars(""));
    values[1] = decode(toXorChars(""));
    values[2] = decode(toXorChars(""));
    strings = values;
  }
}
