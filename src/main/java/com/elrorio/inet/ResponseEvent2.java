/*
 * A command carrying a user name, which Assert.isValidString checks on construction, delivered to
 * a ResponseEventHandler through onResponse. Its name and the prefix before the user name come
 * from a two-entry string table built at class load.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ResponseEvent2 extends Command {
  private final String userName;

  private static final String[] strings;

  public ResponseEvent2(ClientSessionContext session, String userName) {
    super(session);
    Assert.isValidString(userName);
    this.userName = userName;
  }

  public String getUserName() {
    return userName;
  }

  @Override
  public String getName() {
    return strings[0];
  }

  @Override
  public String getParametersString() {
    // Joins table entry 1 directly to the raw user name, with no separator added here.
    return strings[1] + userName;
  }

  /**
   * Calls onResponse, while HandshakeEvent calls handle on the same handler type; a wrong handler
   * type makes the cast throw.
   */
  @Override
  protected void accept(EventHandler handler) {
    ((ResponseEventHandler) handler).onResponse(this);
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
      chars[0] ^= 4;
    }
    return chars;
  }

  /**
   * decoded aliases the argument, so the XOR by index mod 5 changes the caller's array in place.
   */
  private static String decode(char[] chars) {
    char[] decoded = chars;
    for (int i = 0; i < decoded.length; i++) {
      char c = decoded[i];
      switch (i % 5) {
        case 0:
          c = (char) (c ^ 58);
          break;
        case 1:
          c = (char) (c ^ 68);
          break;
        case 2:
          c = (char) (c ^ 99);
          break;
        case 3:
          c = (char) (c ^ 75);
          break;
        default:
          c = (char) (c ^ 4);
          break;
      }
      decoded[i] = c;
    }
    return new String(decoded).intern();
  }
}
