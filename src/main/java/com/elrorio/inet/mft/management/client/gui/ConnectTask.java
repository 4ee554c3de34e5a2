/*
 * Runs a StartDomains task as a titled management long task. execute10 starts the task and then
 * checks its outcome. The title comes from a string resource whose key is built once at class load
 * by toXorChars and decodeXor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StartDomains;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ConnectTask extends ManagementLongTask {

  private static final String titleKey = decodeXor(toXorChars(""));

  public ConnectTask(EventContext context) {
    super(
        context, new StringResource(context,
                                                                            titleKey)
        .toString(), new StartDomains(context));
  }

  /**
   * The success check follows start so that a failed start reaches the caller of this method as a
   * Throwable.
   */
  public void execute10() throws Throwable {
    start();
    assertSuccess();
  }

  /**
   * Only a one-char input is altered here. decodeXor then XORs that char again with its position-0
   * value, so the result depends on both values.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x2f;
    }
    return chars;
  }

  private static String decodeXor(char[] chars) {
    for (int i = 0, length; (length = chars.length) > i; i++) {
      int xorValue;
      switch (i % 5){
        case 0: xorValue = 0x09; break;
        case 1: xorValue = 0x3a; break;
        case 2: xorValue = 0x70; break;
        case 3: xorValue = 0x74; break;
        default: xorValue = 0x2f;
      }
      chars[i] = (char) (chars[i] ^ xorValue);
    }
    return new String(chars).intern();
  }
}
