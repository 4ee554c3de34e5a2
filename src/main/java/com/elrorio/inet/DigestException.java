/*
 * An IOException for digest failures. The constructor that wraps an exception builds its message
 * from two table strings placed around the cause's class name and message.
 */
package com.elrorio.inet;

import java.io.IOException;

public class DigestException extends IOException {
  private static final String[] strings;

  public DigestException() {
    super();
  }

  public DigestException(String reason) {
    super(reason);
  }

  /**
   * Only the cause's class name and message go into the text; this constructor sets no cause on
   * the exception.
   */
  public DigestException(Exception e) {
    this(strings[1] + e.getClass().getName() + strings[0] + e.getMessage());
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
      chars[0] ^= 0x25;
    }
    return chars;
  }

  /**
   * XORs each char in place with a key picked by its index mod 5, then interns the string.
   */
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];
      switch (i % 5) {
        case 0:
          c = (char) (c ^ 98);
          break;
        case 1:
          c = (char) (c ^ 46);
          break;
        case 2:
          c = (char) (c ^ 94);
          break;
        case 3:
          c = (char) (c ^ 91);
          break;
        default:
          c = (char) (c ^ 37);
          break;
      }
      chars[i] = c;
    }
    return new String(chars).intern();
  }
}
