/*
 * A command without parameters. Its name is a string built once at class load, its parameter
 * string is always empty, and dispatch hands it to a ProbeHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.event.EventHandler;

public final class EmptyMessage2 extends Command {
  private static final String strings;

  public EmptyMessage2(ClientSessionContext session) {
    super(session);
  }

  @Override
  public String getName() {
    return strings;
  }

  @Override
  public String getParametersString() {
    return "";
  }

  /**
   * Any handler given this command must be a ProbeHandler, or the cast throws ClassCastException.
   */
  @Override
  protected void accept(EventHandler handler) {
    ((ProbeHandler) handler).handle(this);
  }

  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x1c;
    }
    return chars;
  }

  /**
   * XORs each char in place with one of five keys selected by index mod 5.
   */
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];
      switch (i % 5) {
        case 0:
          c = (char) (c ^ 100);
          break;
        case 1:
          c = (char) (c ^ 124);
          break;
        case 2:
          c = (char) (c ^ 88);
          break;
        case 3:
          c = (char) (c ^ 34);
          break;
        default:
          c = (char) (c ^ 28);
          break;
      }
      chars[i] = c;
    }
    return new String(chars).intern();
  }
  
  static {
    // Built once when the class loads, so getName returns the same interned instance on every
    // call.
    String value = decode(toChars("")); // 0
    strings = value;
  }
}
