package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class ExtendedDataMessage
  extends BaseDataMessage2
{
  private final byte[] data;

  public ExtendedDataMessage(ClientSessionContext context, long id, byte[] data, boolean flag, byte[] data2) {
    super(context, id, data, flag);
    Assert.notNull(data2);
    this.data = data2;
  }

  public byte[] getData() { return data; }

  @Override
  public String getParametersString() {
    return super.getParametersString() + (prefix) + new HexFormat().format(data, 0, limit(data.length));
  }

  @Override
  protected void accept(EventHandler eventHandler) {
    ((StatusHandler2)eventHandler).onStatus(ExtendedDataMessage.this);
  }

  private static String xorDecode(char[] cc) {
    char[] cc0 = cc;
    for (int length = cc0.length, j = 0; length > j; j++)
      cc0[j] ^= ((j % 5) == 0) ? 0x22 :
      ((j % 5) == 1) ? 0xf :
      ((j % 5) == 2) ? 0x6b :
      ((j % 5) == 3) ? 0x21 :
      0x12;
    return new String(cc0).intern();
  }
  
  private static char[] toCharKey(String str) {
	    char[] cc = str.toCharArray();
	    if (cc.length == 1) {
	      cc[0] ^= 0x12;
	    }
	    return cc;
	  }

  private static final String prefix =
			  xorDecode(toCharKey(""));
}
