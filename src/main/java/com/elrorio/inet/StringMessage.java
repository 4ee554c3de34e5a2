/*
 * A command carrying a password, which Assert.isValidString checks on construction, delivered to a
 * ReplyHandler3. Its name and the parameter prefix come from a two-entry string table filled at
 * class load.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringMessage extends Command {
  private final String password;

  private static final String[] strings;

  public StringMessage(ClientSessionContext session, String password) {
    super(session);
    Assert.isValidString(password);
    this.password = password;
  }

  public String getPassword() {
    return password;
  }

  @Override
  public String getName() {
    // Entry 1 is the name and entry 0 the prefix, the reverse of ResponseEvent2's table.
    return strings[1];
  }

  @Override
  public String getParametersString() {
    // Joins the prefix directly to the stored password string.
    return strings[0] + password;
  }

  /**
   * The handler must be a ReplyHandler3, or the cast throws ClassCastException.
   */
  @Override
  protected void accept(EventHandler handler) {
    ((ReplyHandler3) handler).handle(this);
  }
  
  static {
    String[] values = new String[]{
        decode(toChars("")), // 0
        decode(toChars("")) // 1
    };
    strings = values;
  }

  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x76;
    }
    return chars;
  }

  /**
   * XORs each char in place with one of five keys chosen by index mod 5, then interns the result.
   */
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];
      switch (i % 5) {
        case 0:
          c = (char) (c ^ 4);
          break;
        case 1:
          c = (char) (c ^ 55);
          break;
        case 2:
          c = (char) (c ^ 37);
          break;
        case 3:
          c = (char) (c ^ 27);
          break;
        default:
          c = (char) (c ^ 118);
          break;
      }
      chars[i] = c;
    }
    return new String(chars).intern();
  }
}
