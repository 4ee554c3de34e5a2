/*
 * A timestamped channel event that holds text as encoded bytes. The text constructor takes its
 * timestamp from readTimestamp(session) and encodes with the charset named by strings[2]. getText
 * decodes with that same entry, so the bytes and the text stay in step. It is delivered to a
 * ResultEventHandler6 through onResult.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class TextMessageCommand extends ChannelEvent {
  private final byte[] data;

  private static final String[] strings;

  public TextMessageCommand(ClientSessionContext session, long timestamp, byte[] data) {
    super(session, timestamp);
    Assert.notNull(data);
    // Stored without copying; getData returns this same array.
    this.data = data;
  }

  public TextMessageCommand(ClientSessionContext session, String text) {
    this(session, readTimestamp(session), StringTools.encode(text, strings[2]));
  }

  public byte[] getData() {
    return data;
  }

  public String getText() {
    // Decoded again on every call rather than cached, using the same charset entry as the encoding
    // constructor.
    return StringTools.decode(data, strings[2]);
  }

  @Override
  public String getName() {
    return strings[3];
  }

  @Override
  public String getParametersString() {
    // Reads the timestamp from the inherited field, so the value set at construction is shown
    // rather than a fresh reading.
    return strings[1] + super.timestamp + strings[0] + getText();
  }

  @Override
  protected void accept(EventHandler handler) {
    ((ResultEventHandler6) handler).onResult(this);
  }
  
  static {
    String[] values = new String[]{
        decode(toChars("")), // 0
        decode(toChars("")), // 1
        decode(toChars("")), // 2
        decode(toChars("")) // 3
    };
    strings = values;
  }

  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x7b;
    }
    return chars;
  }

  /**
   * XORs each char in place with a key chosen by its index mod 5, then interns the string.
   */
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];
      switch (i % 5) {
        case 0:
          c = (char) (c ^ 97);
          break;
        case 1:
          c = (char) (c ^ 127);
          break;
        case 2:
          c = (char) (c ^ 118);
          break;
        case 3:
          c = (char) (c ^ 102);
          break;
        default:
          c = (char) (c ^ 123);
          break;
      }
      chars[i] = c;
    }
    return new String(chars).intern();
  }
}
