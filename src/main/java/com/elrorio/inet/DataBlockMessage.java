package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class DataBlockMessage extends ChannelEvent {

  private final byte[] data;
  private final long length;
  private final int offset;

  public DataBlockMessage(ClientSessionContext context, long id, byte[] data, long length, int offset) {
    super(context, id);
    Assert.notNull(data);
    this.data = data;
    Assert.greaterOrEqual(length, 0L, strings[1]);
    this.length = length;
    Assert.greaterOrEqual(offset, 0L, strings[0]);
    this.offset = offset;
  }

  public DataBlockMessage(ClientSessionContext context, byte[] data, long length, int offset) {
    this(context, ChannelEvent.readTimestamp(context), data, length, offset);
  }

  public byte[] getData() {
    return data;
  }

  public long getLength() {
    return length;
  }

  public int getOffset() {
    return offset;
  }

  @Override
  public String getName() {
    return strings[2];
  }

  @Override
  public String getParametersString() {
    return (strings[6]) + timestamp + (strings[4]) + (HexFormat.formatData(data)) + (strings[5]) + length + (strings[3]) + offset;
  }

  @Override
  protected void accept(EventHandler handler) {
    ((DataRequestHandler) handler).onDataRequest(DataBlockMessage.this);
  }

  private static String xorDecode(char[] cc) {
    char[] cc0 = cc;
    for (int length = cc0.length, j = 0; length > j; j++)
      cc0[j] ^= ((j % 5) == 0) ? 0x2e :
              ((j % 5) == 1) ? 0x26 :
                      ((j % 5) == 2) ? 0x9 :
                              ((j % 5) == 3) ? 0x2a :
                                      0x63;
    return new String(cc0).intern();
  }

  private static char[] toCharKey(String str) {
    char[] cc = str.toCharArray();
    if (cc.length == 1) {
      cc[0] ^= 0x63;
    }
    return cc;
  }

  private static final String[] strings = new String[]{
          xorDecode(toCharKey("")),
          xorDecode(toCharKey("")),
          xorDecode(toCharKey("")),
          xorDecode(toCharKey("")),
          xorDecode(toCharKey("")),
          xorDecode(toCharKey("")),
          xorDecode(toCharKey(""))
  };
}
