/*
 * Encodes and decodes a command with no argument. write requires the command's class to equal
 * AbortEvent exactly and emits only the name token. read accepts a name token that matches getName
 * without regard to case and returns a new AbortEvent, or null for any other token. The separator,
 * name, check message and keyword come from a four-entry static table, filled once at class load
 * by passing each constant through toXorChars and then decode.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.CommandCodec;
import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TypedMessageCodec implements CommandCodec
{
  /**
   * Index 0 is the token separator, 1 the command name, 2 the message for the class check and 3
   * the keyword.
   */
  private static final String[] strings;
  
  public String getName()
  {
    return strings[1];
  }
  
  public Class getCommandClass()
  {
    return AbortEvent.class;
  }
  
  public String getKeyword()
  {
    return strings[3];
  }
  
  public boolean isMultiline()
  {
    return false;
  }
  
  public void write(Command command, OutputStream out)
    throws IOException
  {
    // Class objects are compared exactly, so a subclass of AbortEvent also fails this check.
    Assert.areEqual(command.getClass(), getCommandClass(), strings[2]);
    TokenIo.writeToken(getName(), strings[0], false, false, out);
  }
  
  public Command read(ClientSessionContext session, InputStream in)
    throws IOException
  {
    String keyword = TokenIo.readToken(in, false, strings[0]);
    // A different leading token yields null, after that token has been consumed.
    if (!keyword.equalsIgnoreCase(getName())) {
      return null;
    }
    return new AbortEvent(session);
  }
  
  // Masks the character of a one-character constant.
  private static char[] toXorChars(String text)
  {
    char[] chars = text.toCharArray();
    if (chars.length == 1) {
      // Constants of any other length are left as they are.
      chars[0] = ((char)(chars[0] ^ 0x25));
    }
    return chars;
  }
  
  // Reverses the XOR masking applied to string constants.
  private static String decode(char[] chars)
  {
    for (int k = 0; k < chars.length; k++)
    {
      int key;
      // The key has period 5, e.g. position 9 uses 9 % 5 = 4 and so key 37.
      switch (k % 5)
      {
      case 0: 
        key = 27;
        break;
      case 1: 
        key = 12;
        break;
      case 2: 
        key = 18;
        break;
      case 3: 
        key = 47;
        break;
      default: 
        key = 37;
      }
      chars[k] = ((char)(chars[k] ^ key));
    }
    return new String(chars).intern();
  }
  
  static
  {
    // Runs once when the class initialises, before any read or write.
    String[] values = new String[4];
    values[0] = decode(toXorChars(""));
    values[1] = decode(toXorChars(""));
    values[2] = decode(toXorChars(""));
    values[3] = decode(toXorChars(""));
    strings = values;
  }
}
