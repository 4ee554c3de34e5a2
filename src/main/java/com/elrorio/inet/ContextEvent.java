/*
 * Request event, built on LimitedRequest, whose parameter text is a fixed prefix followed by the
 * inherited position value. Handlers receive it as SessionDataListener instances through
 * handleEvent. The name and prefix come from a table that the class's decode helper builds at load
 * time.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class ContextEvent extends LimitedRequest {

  private static final String[] strings = {decode(encode("")), decode(encode(""))};

  public ContextEvent(ClientSessionContext context) {
    super(context);
  }

  @Override
  public String getName() {
    return strings[0];
  }

  @Override
  public String getParametersString() {
    // position is read on each call, so the text shows its value at that moment, not at
    // construction.
    return strings[1] + position;
  }

  @Override
  protected void accept(EventHandler handler) {
    ((SessionDataListener) handler).handleEvent(this);
  }

  private static char[] encode(String string) {
    char[] keyChars = string.toCharArray();
    if (keyChars.length == 1) {
      keyChars[0] = (char) (keyChars[0] ^ 57);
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
          key = 120;
          break;
        case 1:
          key = 29;
          break;
        case 2:
          key = 46;
          break;
        case 3:
          key = 78;
          break;
        default:
          key = 57;
          break;
      }
      // The key cycles every five chars: index 0 uses the case 0 key, index 5 uses it again.
      buf[i] = (char) (ch ^ key);
    }

    return new String(buf).intern();
  }
}
