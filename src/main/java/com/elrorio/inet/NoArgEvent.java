/*
 * Command with no parameters: getName returns a fixed string from the decode helper, and
 * getParametersString returns empty text. Handlers receive it as NoArgEventListener instances
 * through onReinitialize.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.event.EventHandler;

public final class NoArgEvent extends Command {

  private static final String prefix = decode(encode(""));

  public NoArgEvent(ClientSessionContext context) {
    super(context);
  }

  @Override
  public String getName() {
    return prefix;
  }

  @Override
  public String getParametersString() {
    // Only the context is stored, so there is nothing to report and the text is the empty string.
    return "";
  }

  @Override
  protected void accept(EventHandler handler) {
    ((NoArgEventListener) handler).onReinitialize(this);
  }

  private static char[] encode(String string) {
    char[] keyChars = string.toCharArray();
    if (keyChars.length == 1) {
      keyChars[0] = (char) (keyChars[0] ^ 55);
    }

    return keyChars;
  }

  private static String decode(char[] data) {
    char[] buf = data;
    int len = data.length;

    for (int i = 0; i < (len = len); i = i + 1) {
      char ch = buf[i];
      int key;
      switch (i % 5) {
        case 0:
          key = 104;
          break;
        case 1:
          key = 114;
          break;
        case 2:
          key = 108;
          break;
        case 3:
          key = 10;
          break;
        default:
          key = 55;
          break;
      }
      // The key is chosen by index modulo 5, so indices 4, 9 and 14 all use the default key.
      buf[i] = (char) (ch ^ key);
    }

    return new String(buf).intern();
  }
}
