/*
 * Holds an EmailMessage proxy, a port and an optional lower-cased filter, and answers five rule
 * queries by testing whether the filter contains one of five strings built once at class load.
 * Each matchesRuleN reads strings[N] and delegates to containsText, so with a null filter every
 * query returns false.
 */
package com.elrorio.inet.events;

import com.elrorio.inet.EmailMessage;

import java.io.Serializable;

public class ProxyInfo implements Serializable {
  private EmailMessage proxy;
  private String filter = null;
  private int port;
  private static final String[] strings = new String[]{decode(xorToChars("")), decode(xorToChars("")),
    decode(xorToChars("")), decode(xorToChars("")), decode(xorToChars(""))};

  //Constructor for the ProxyInfo object
  public ProxyInfo(EmailMessage proxy, int port, String filter) {
    this.proxy = proxy;
    this.port = port;
    // The filter is lower-cased once here, and containsText then runs a plain case-sensitive
    // indexOf on it; a null filter stays null.
    if (filter != null) {
      this.filter = filter.toLowerCase();
    }
  }


  public boolean matchesRule1() {
    return containsText(strings[1]);
  }


  public boolean matchesRule4() {
    return containsText(strings[4]);
  }


  public boolean matchesRule0() {
    return containsText(strings[0]);
  }


  public boolean matchesRule2() {
    return containsText(strings[2]);
  }


  public boolean matchesRule3() {
    return containsText(strings[3]);
  }


  //Returns the proxy.
  public EmailMessage getProxy() {
    return proxy;
  }


  //Returns the proxy port.
  public int getPort() {
    return port;
  }


  private boolean containsText(String stringspos) {
    if (filter == null) {
      return false;
    }
    return filter.indexOf(stringspos) != -1;
  }

  private static char[] xorToChars(String s) {
    char[] chars = s.toCharArray();
    // Only a one-character input is altered, XORed with 111; empty or longer input passes through
    // unchanged.
    if (chars.length == 1) {
      chars[0] ^= (char) 111;
    }
    return chars;
  }

  private static String decode(char[] chars) {
    for (int i = 0, len = chars.length; i < len; ++i) {
      char k;
      // The key cycles by index mod 5 through 5, 40, 90, 9 and 111; for example, index 7 gives 7 %
      // 5 = 2 and uses key 90.
      switch (i % 5) {
      case 0:
        k = (char) 5;
        break;
      case 1:
        k = (char) 40;
        break;
      case 2:
        k = (char) 90;
        break;
      case 3:
        k = (char) 9;
        break;
      default:
        k = (char) 111;
      }
      chars[i] ^= k;
    }
    return new String(chars).intern();
  }

}
