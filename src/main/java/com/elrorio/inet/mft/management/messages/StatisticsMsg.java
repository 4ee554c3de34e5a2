/*
 * StatisticsMsg is a manager message carrying a required Statistics object, and it dispatches
 * itself to a StatisticsMsg$Handler. Unlike the other messages here, it has no createOutgoing
 * helper, so callers pass the id to the constructor directly. getName returns strings[0], and
 * getParametersString appends the id to strings[1]. The field initializer fills strings once at
 * class initialization via prepare and decrypt.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StatisticsMsg extends ManagerMsg {

  private final Statistics statistics;

  private static final String[] strings = {
    decrypt(prepare("")), decrypt(prepare(""))
  };

  public Statistics getStatistics() {
    return statistics;
  }

  public StatisticsMsg(ClientSessionContext sessionCtx, long id, Statistics statistics) {
    super(sessionCtx, id);
    // A null Statistics is rejected here, so getStatistics never returns null on a constructed
    // message.
    Assert.notNull(statistics);
    this.statistics = statistics;
  }

  public String getName() {
    return strings[0];
  }

  public String getParametersString() {
    // The id is appended as decimal text, so for id 7 the result ends in "7".
    return strings[1] + id;
  }

  /**
   * The handler must implement StatisticsMsg$Handler, or the cast throws ClassCastException.
   */
  protected void accept(EventHandler eventHandler) {
    ((StatisticsMsg$Handler)eventHandler).handle(this);
  }

  /**
   * A one-character input is XORed with 0x25 (37), which is decrypt's index-4 key, and then with
   * 118 at index 0.
   */
  private static char[] prepare(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x25;
    }
    return chars;
  }

  // Decodes an obfuscated string constant with a repeating five-value XOR key.
  private static String decrypt(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      // For example, index 6 gives 6 % 5 = 1, which selects key 75.
      switch (i % 5) {
        case 0:
          key = 118;
          break;
        case 1:
          key = 75;
          break;
        case 2:
          key = 82;
          break;
        case 3:
          key = 24;
          break;
        default:
          key = 37;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
