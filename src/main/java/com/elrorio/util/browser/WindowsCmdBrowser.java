/*
 * Browser variant that counts as available when the system property named by strings[0] starts
 * with strings[1]. Its constructor passes a single space and strings[2] to CommonBrowser.
 */
package com.elrorio.util.browser;

public class WindowsCmdBrowser extends CommonBrowser {

  /**
   * Built once at class load by passing each literal through toXorChars and then fromXorChars.
   */
  private final static String[] strings = {
    fromXorChars(toXorChars("")),
    fromXorChars(toXorChars("")),
    fromXorChars(toXorChars(""))
  };

  public WindowsCmdBrowser() {
    super(" ", strings[2]);
  }

  public boolean isAvailable() {
    return System.getProperty(strings[0]).startsWith(strings[1]);
  }

  private static char[] toXorChars(String raw) {
    char[] chars = raw.toCharArray();
    // Only one-character input gets this extra XOR; any other length is returned unchanged.
    if (chars.length == 1) {
      chars[0] ^= 0xD;
    }
    return chars;
  }

  private static String fromXorChars(char[] chars) {
    for (int i = 0, n = chars.length; i < n; i++) {
      // The key cycles every five positions, so index 6 (6 % 5 = 1) takes the second key; the
      // array is changed in place.
      chars[i] ^= ((i % 5) == 0) ? '$' :
              ((i % 5) == 1) ? 0x10 : ((i % 5) == 2) ? 'z' :
              ((i % 5) == 3) ? 'q' :
              '\r';
    }
    return new String(chars).intern();
  }
}
