/*
 * Browser variant that counts as available when the system property named by strings[2] starts
 * with strings[1]. Its constructor passes a single space and strings[0] to CommonBrowser.
 */
package com.elrorio.util.browser;

public class WindowsDllBrowser extends CommonBrowser {

  /**
   * Built once at class load by passing each literal through toXorChars and then fromXorChars.
   */
  private final static String[] strings = {
    fromXorChars(toXorChars("")),
    fromXorChars(toXorChars("")),
    fromXorChars(toXorChars(""))
  };

  public WindowsDllBrowser() {
    super(" ", strings[0]);
  }

  public boolean isAvailable() {
    return System.getProperty(strings[2]).startsWith(strings[1]);
  }

  private static char[] toXorChars(String raw) {
    char[] chars = raw.toCharArray();
    // Only one-character input gets this extra XOR; any other length is returned unchanged.
    if (chars.length == 1) {
      chars[0] ^= 0x34;
    }
    return chars;
  }

  private static String fromXorChars(char[] chars) {
    for (int i = 0, n = chars.length; i < n; i++) {
      // The key cycles every five positions, so index 9 (9 % 5 = 4) takes the fifth key; the array
      // is changed in place.
      chars[i] ^= ((i % 5) == 0) ? 'l' :
              ((i % 5) == 1) ? 0x6 : ((i % 5) == 2) ? 0x8 :
              ((i % 5) == 3) ? '0' :
              '4';
    }
    return new String(chars).intern();
  }
}
