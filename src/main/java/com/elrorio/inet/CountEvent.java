/*
 * Channel event that holds a count, created with 0L as the superclass's second argument. Its
 * parameter text joins the inherited timestamp and the count, each behind its own prefix from a
 * static table built when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

import java.util.List;

public class CountEvent extends ChannelEvent {

  private final int count;

  private static final String[] strings =
          {
                  decode(encode("")), decode(encode("")),
                  decode(encode(""))
          };

  public CountEvent(ClientSessionContext context, int count) {
    // The second superclass argument is fixed at 0L, and count is the only state this class adds.
    super(context, 0L);
    this.count = count;
  }

  public int getCount() {
    return count;
  }

  @Override
  public String getName() {
    return strings[0];
  }

  @Override
  public String getParametersString() {
    StringBuffer parametersString = new StringBuffer();
    // The order is prefix 2, timestamp, prefix 1, count; for a count of 5 the text ends with
    // prefix 1 followed by 5.
    parametersString.append(strings[2]).append(timestamp).append(strings[1]).append(count);
    return parametersString.toString();
  }

  protected List getEntries() {
    return null;
  }

  @Override
  protected void accept(EventHandler handler) {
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
          key = 73;
          break;
        case 1:
          key = 99;
          break;
        case 2:
          key = 41;
          break;
        case 3:
          key = 28;
          break;
        default:
          key = 55;
          break;
      }
      // Each char is XORed in place with the key for its index modulo 5, so index 6 takes the case
      // 1 key.
      buf[i] = (char) (ch ^ key);
    }

    return new String(buf).intern();
  }
}
