package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class SendTask extends ChannelEvent {

  public static final int TYPE_0 = 0;
  public static final int TYPE_1 = 1;
  public static final int TYPE_2 = 2;
  public static final int TYPE_3 = 3;
  public static final int TYPE_4 = 4;
  public static final int TYPE_5 = 5;
  public static final int TYPE_6 = 6;
  public static final int TYPE_7 = 7;
  public static final int TYPE_8 = 8;

  private final int type;
  private final byte[] data;
  private final byte[] secondaryData;
  private static final String[] strings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
    decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

  /**
   * Creates a new event.
   *
   * @param session the session context of the event.
   * @param timestamp the timestamp of the event.
   * @param type the type of the event.
   * @param data the data of the event.
   * @param data2 the secondary data of the event.
   */
  public SendTask(ClientSessionContext session, long timestamp, int type, byte[] data, byte[] data2) {
    super(session, timestamp);
    this.type = type;
    Assert.notNull(data);
    this.data = data;
    Assert.notNull(data2);
    this.secondaryData = data2;
  }

  /**
   * Creates a new event.
   *
   * @param session the session context of the event.
   * @param timestamp the timestamp of the event.
   * @param type the type of the event.
   * @param data the string data of the event.
   * @param data2 the string secondary data of the event.
   */
  public SendTask(ClientSessionContext session, long timestamp, int type, String data, String data2) {
    this(session, timestamp, type,
        StringTools.encode(data, strings[0]), StringTools.encode(data2, strings[0]));
  }

  /**
   * Returns the type of the event.
   *
   * @return the type of the event.
   */
  public int getType() {
    return type;
  }

  /**
   * Returns the data of the event.
   *
   * @return the data of the event.
   */
  public byte[] getData() {
    return data;
  }

  /**
   * Returns the data string of the event.
   *
   * @return the data string of the event.
   */
  public String getDataString() {
    return StringTools.decode(data, strings[0]);
  }

  /**
   * Returns the secondary data of the event.
   *
   * @return the secondary data of the event.
   */
  public byte[] getSecondaryData() {
    return secondaryData;
  }

  /**
   * Returns the secondary data string of the event.
   *
   * @return the secondary data string of the event.
   */
  public String getSecondaryDataString() {
    return StringTools.decode(secondaryData, strings[0]);
  }

  @Override
  public String getName() {
    return strings[1];
  }

  @Override
  public String getParametersString() {
    return strings[3] + timestamp + strings[4] + type + strings[2] + getDataString() + strings[5] + getSecondaryDataString();
  }

  @Override
  protected void accept(EventHandler eventHandler) {
    ((ResponseEventHandler5)eventHandler).handleResponse(this);
  }

  // XOR-decodes an obfuscated string constant
  private static String decodeString(char[] s) {
    for (int i = 0, max = s.length; i < max; i++) {
      s[i] ^= (i % 5) == 0 ? 13 : (i % 5) == 1 ? 121 : (i % 5) == 2 ? 38 : (i % 5) == 3 ? 114 : 17;
    }
    return new String(s).intern();
  }

  private static char[] decodeChars(String s) {
    char[] cs = s.toCharArray();
    if (cs.length == 1) {
      cs[0] ^= 0x11;
    }
    return cs;
  }
}
