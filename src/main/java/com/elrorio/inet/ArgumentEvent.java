/*
 * Command that carries one text argument, checked when it is constructed and reported through
 * getParametersString. Handlers receive it as ArgumentEventHandler instances. Its name and
 * parameter prefix come from a static table that the class's decode helper builds when the class
 * loads.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ArgumentEvent extends Command {
  private final String argument;

  private static final String[] strings = {decode(encode("")), decode(encode(""))};

  public ArgumentEvent(ClientSessionContext context, String arg) {
    super(context);
    // The check runs before assignment, so the field is set only for an argument that passes
    // Assert.isValidString.
    Assert.isValidString(arg);
    argument = arg;
  }

  public String getArgument() {
    return argument;
  }

  @Override
  public String getName() {
    return strings[0];
  }

  @Override
  public String getParametersString() {
    // The prefix from the table sits directly before the stored argument, with nothing added
    // between them.
    return strings[1] + argument;
  }

  @Override
  protected void accept(EventHandler handler) {
    ((ArgumentEventHandler) handler).handle(this);
  }

  private static char[] encode(String string) {
    char[] keyChars = string.toCharArray();
    if (keyChars.length == 1) {
      keyChars[0] = (char) (keyChars[0] ^ 126);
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
          key = 10;
          break;
        case 1:
          key = 59;
          break;
        case 2:
          key = 89;
          break;
        case 3:
          key = 36;
          break;
        default:
          key = 126;
          break;
      }
      // Each char is XORed in place with a key chosen by its index modulo 5; index 7, for example,
      // gives 7 % 5 = 2 and so the case 2 key.
      buf[i] = (char) (ch ^ key);
    }

    return new String(buf).intern();
  }
}
