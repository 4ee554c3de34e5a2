/*
 * Wraps a GetAccessRulesTask in a management long task titled from a string resource. execute9
 * starts it and checks the outcome, and getAccessRules then reads the rules back from the wrapped
 * task. The title key is built once at class load by toXorChars followed by decodeXor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.GetAccessRulesTask;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class AccessRuleTask extends ManagementLongTask {

  private static final String titleKey = decodeXor(toXorChars(""));

  public AccessRuleTask(EventContext context, String managerName) {
    super(
        context, new StringResource(context,
                                                                            titleKey)
        .toString(), new GetAccessRulesTask(context, managerName));
  }

  /**
   * Returns the access rules loaded by the task.
   *
   * @return The access rules.
   */
  public IPAccessRule[] getAccessRules() {
    // The cast holds because the constructor always passes a GetAccessRulesTask as the wrapped
    // task.
    return ((GetAccessRulesTask) task).getRules();
  }

  /**
   * assertSuccess is called right after start, so a failed run surfaces to this caller. Returning
   * this lets getAccessRules be chained onto the call.
   */
  public AccessRuleTask execute9() throws Throwable {
    start();
    assertSuccess();
    return this;
  }

  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x7e;
    }
    return chars;
  }

  /**
   * Each char is XORed with one of five values chosen by its index modulo 5. For example, index 7
   * uses the third value. The result is interned.
   */
  private static String decodeXor(char[] chars) {
    for (int i = 0, length; (length = chars.length) > i; i++) {
      int xorValue;
      switch (i % 5){
        case 0: xorValue = 0x4b; break;
        case 1: xorValue = 0x14; break;
        case 2: xorValue = 0x62; break;
        case 3: xorValue = 0x25; break;
        default: xorValue = 0x7e;
      }
      chars[i] = (char) (chars[i] ^ xorValue);
    }
    return new String(chars).intern();
  }
}
