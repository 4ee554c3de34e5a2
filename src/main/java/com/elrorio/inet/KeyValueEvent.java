/*
 * Channel event that carries a key and a value as byte arrays. They are either given raw with an
 * explicit delay, or built from strings encoded with one charset name from a static table, with
 * the delay taken from readTimestamp. The string getters decode with that same charset name, so
 * text passed to the second constructor comes back unchanged when the charset can represent it.
 * Handlers receive it as DataHandler instances through onData.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class KeyValueEvent extends ChannelEvent {
  private final byte[] key;
  private final byte[] value;

  private static final String[] strings =
          {
                  decode(encode("")), decode(encode("")),
                  decode(encode("")), decode(encode("")),
                  decode(encode(""))
          };

  public KeyValueEvent(ClientSessionContext context, long delay, byte[] key, byte[] value) {
    super(context, delay);
    // Both arrays are stored as given, with no copy, so later changes the caller makes to them
    // show through getKey and getValue.
    Assert.notNull(key);
    this.key = key;
    Assert.notNull(value);
    this.value = value;
  }

  public KeyValueEvent(ClientSessionContext context, String key, String value) {
    // The delay comes from readTimestamp(context), and both strings are encoded with the charset
    // name in strings[0].
    this(context, readTimestamp(context), StringTools.encode(key, strings[0]), StringTools.encode(value, strings[0]));
  }

  public byte[] getKey() {
    return key;
  }

  public String getKeyString() {
    return StringTools.decode(key, strings[0]);
  }

  public byte[] getValue() {
    return value;
  }

  public String getValueString() {
    return StringTools.decode(value, strings[0]);
  }

  @Override
  public String getName() {
    return strings[1];
  }

  @Override
  public String getParametersString() {
    StringBuffer parametersString = new StringBuffer();
    // Key and value are decoded again on every call; the text runs prefix 3, timestamp, prefix 4,
    // key, prefix 2, value.
    parametersString.append(strings[3]).append(timestamp).append(strings[4]).append(getKeyString()).append(strings[2]).append(getValueString());
    return parametersString.toString();
  }

  @Override
  protected void accept(EventHandler handler) {
    ((DataHandler) handler).onData(this);
  }

  private static char[] encode(String string) {
    char[] keyChars = string.toCharArray();
    if (keyChars.length == 1) {
      keyChars[0] = (char) (keyChars[0] ^ 60);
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
          key = 78;
          break;
        case 1:
          key = 9;
          break;
        case 2:
          key = 103;
          break;
        case 3:
          key = 44;
          break;
        default:
          key = 60;
          break;
      }
      buf[i] = (char) (ch ^ key);
    }

    return new String(buf).intern();
  }
}
